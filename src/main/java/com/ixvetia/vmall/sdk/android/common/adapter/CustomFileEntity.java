/*
 * Builds an HTTP request body from one file, either as its raw bytes or wrapped in a
 * multipart/form-data body after a set of text params. The body is made once by buildBody, cached
 * in mBody, and then served by getContentLength, getContent and writeTo, so the file is read a
 * single time however often HttpClient asks. Calling setParams drops the cached body, and the next
 * read rebuilds it. Call setParams before the entity is sent, because the cache is only cleared
 * there.
 */
package com.ixvetia.vmall.sdk.android.common.adapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * An HttpEntity made from a file. Without params its body is the file's bytes under the given
 * content type; with params it is a multipart/form-data body that carries each param and then the
 * file under its name.
 */
public class CustomFileEntity extends AbstractHttpEntity {

    /**
     * Marks where each part begins and, with a trailing "--", where the whole body ends; it is
     * also written into the multipart content type so the receiver can find the parts.
     */
    private static final String BOUNDARY = "----CustomFileEntityBoundary7MA4YWxkTrZu0gW";

    private final File mFile;

    /**
     * Null means a raw file body. Otherwise each entry becomes one form field, written in the
     * map's own iteration order.
     */
    private Map<String, String> mParams;

    /** The body, built on first use so that HttpClient's length and write read the file once. */
    private byte[] mBody;

    public CustomFileEntity(File file, String contentType) {
        this.mFile = file;
        setContentType(contentType);
    }

    /**
     * Clearing mBody makes the next getBody rebuild with the new params. The content type is
     * changed only for non-null params.
     */
    public void setParams(Map<String, String> params) {
        this.mParams = params;
        this.mBody = null;
        if (params != null) {
            setContentType("multipart/form-data; boundary=" + BOUNDARY);
        }
    }

    /**
     * Builds lazily, so a missing or unreadable file surfaces only on the first length or write
     * call, not in the constructor.
     */
    private byte[] getBody() throws IOException {
        if (mBody == null) {
            mBody = buildBody();
        }
        return mBody;
    }

    /**
     * The whole file is read into memory. A null value is sent as an empty field, and the file
     * part always goes last under the form name "file".
     */
    private byte[] buildBody() throws IOException {
        byte[] data = Files.readAllBytes(mFile.toPath());
        if (mParams == null) {
            return data;
        }
        StringBuilder head = new StringBuilder();
        for (Map.Entry<String, String> param : mParams.entrySet()) {
            head.append("--").append(BOUNDARY)
                    .append("\r\nContent-Disposition: form-data; name=\"").append(param.getKey())
                    .append("\"\r\n\r\n").append(param.getValue() == null ? "" : param.getValue())
                    .append("\r\n");
        }
        head.append("--").append(BOUNDARY)
                .append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"")
                .append(mFile.getName()).append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(head.toString().getBytes(StandardCharsets.UTF_8));
        body.write(data);
        body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return body.toByteArray();
    }

    @Override
    public boolean isRepeatable() {
        // The bytes are held in memory, so HttpClient may send the body again, for example on a
        // retry.
        return true;
    }

    @Override
    public long getContentLength() {
        try {
            return getBody().length;
        } catch (IOException e) {
            // On a read failure the length is reported as -1, which HttpClient treats as unknown
            // length.
            return -1;
        }
    }

    @Override
    public InputStream getContent() throws IOException {
        return new ByteArrayInputStream(getBody());
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        outstream.write(getBody());
        outstream.flush();
    }

    @Override
    public boolean isStreaming() {
        return false;
    }
}
