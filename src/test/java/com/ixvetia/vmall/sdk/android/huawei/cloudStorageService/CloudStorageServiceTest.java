/*
 * Exercises CloudStorageService end to end against a file store that every test shares: upload,
 * download, listing, usage, deleting files and folders, and failure handling. Each test works
 * under its own folder, so tests share the store without seeing each other's files. The helpers
 * wrap the callback calls: upload writes a temp file and puts it, download collects the stream
 * through Download, list reads the files array and usage reads the byte total. The last test
 * checks that a failed first step of a transfer never leads to the transfer itself.
 */
package com.ixvetia.vmall.sdk.android.huawei.cloudStorageService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixvetia.vmall.sdk.android.StandIn;
import com.ixvetia.vmall.sdk.android.StandIn.Reply;
import com.ixvetia.vmall.sdk.android.common.adapter.DownloadServiceCallback;
import com.ixvetia.vmall.sdk.android.common.utils.Base64Coder;
import com.ixvetia.vmall.sdk.android.entry.CapabilityService;
import com.ixvetia.vmall.sdk.android.entry.CommonService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Cloud storage on the stand-in's store. */
@RunWith(RobolectricTestRunner.class)
public class CloudStorageServiceTest {

    private CloudStorageService cloud;
    /** A folder of this test's own in the shared store. */
    private String dir;

    @Before
    public void init() throws Exception {
        StandIn.init();
        cloud = CapabilityService.getCloudStorageServiceInstance();
        // nanoTime gives each test its own folder name. The store keeps files from earlier tests,
        // so a fixed name could collide with them.
        dir = "/test" + System.nanoTime();
    }

    /** A DownloadServiceCallback that keeps the bytes of the stream it gets. */
    private static class Download extends Reply implements DownloadServiceCallback {
        /**
         * volatile because the callback may run on another thread, while the test thread reads the
         * bytes after await.
         */
        volatile byte[] bytes;

        /**
         * Reads the whole stream and closes it through try-with-resources, then reports "stream"
         * through the String onComplete, which is what await returns. On an IOException the error
         * text is kept and bytes stays null.
         */
        @Override
        public void onComplete(InputStream responseStream) {
            try (InputStream in = responseStream) {
                bytes = in.readAllBytes();
            } catch (IOException e) {
                error = e.toString();
            }
            onComplete("stream");
        }
    }

    /**
     * Writes the content as UTF-8 to a local temp file and uploads it to cloudPath. json("0") also
     * checks that the upload succeeded.
     */
    private JSONObject upload(String cloudPath, String content) throws Exception {
        File local = File.createTempFile("upload", ".txt");
        Files.write(local.toPath(), content.getBytes(StandardCharsets.UTF_8));
        Reply reply = new Reply();
        cloud.uploadFilePut(cloudPath, local.getPath(), "600", reply);
        return reply.json("0");
    }

    /**
     * Asserts that the callback completed with the stream rather than an error before the bytes
     * are returned.
     */
    private byte[] download(String cloudPath) throws Exception {
        Download download = new Download();
        cloud.downloadFile(cloudPath, download);
        assertEquals("stream", download.await());
        return download.bytes;
    }

    private JSONArray list(String path) throws Exception {
        Reply reply = new Reply();
        cloud.getFileList(path, reply);
        return reply.json("0").getJSONArray("files");
    }

    /**
     * The total counts every file in the store, not just this test's folder. That is why callers
     * compare it with an earlier value.
     */
    private long usage() throws Exception {
        Reply reply = new Reply();
        cloud.getUserSpace(reply);
        return reply.json("0").getLong("usage");
    }

    @Test
    public void anUploadedFileDownloadsByteForByte() throws Exception {
        // The space in the name and the non-ASCII content check that both the path and the bytes
        // survive encoding in both directions.
        upload(dir + "/my notes.txt", "first file, é");
        upload(dir + "/b.txt", "second");
        assertArrayEquals("first file, é".getBytes(StandardCharsets.UTF_8), download(dir + "/my notes.txt"));
        assertArrayEquals("second".getBytes(StandardCharsets.UTF_8), download(dir + "/b.txt"));
    }

    @Test
    public void theListAndTheUsageShowWhatIsStored() throws Exception {
        long before = usage();
        upload(dir + "/a.txt", "12345");
        upload(dir + "/sub/c.txt", "123");
        // 5 + 3 bytes: a.txt holds "12345" and sub/c.txt holds "123". The file inside the
        // subfolder counts too.
        assertEquals(before + 8, usage());
        JSONArray files = list(dir);
        // The listing goes one level deep: a.txt and the folder sub, with a.txt first, and sub's
        // entry has folder set to true.
        assertEquals(2, files.length());
        assertEquals("a.txt", files.getJSONObject(0).getString("name"));
        assertEquals(5, files.getJSONObject(0).getLong("size"));
        assertTrue(files.getJSONObject(1).getBoolean("folder"));
        // A null path lists the top level. That must include this test's folder name without its
        // leading slash.
        assertTrue(list(null).toString().contains(dir.substring(1)));
    }

    @Test
    public void aDeletedFileIsGone() throws Exception {
        upload(dir + "/gone.txt", "x");
        Reply delete = new Reply();
        cloud.deleteFile(dir + "/gone.txt", delete);
        delete.json("0");
        assertEquals(0, list(dir).length());
        Reply again = new Reply();
        // A second delete of the same file must give ret "1", since the file no longer exists.
        cloud.deleteFile(dir + "/gone.txt", again);
        again.json("1");
    }

    @Test
    public void foldersAreMadeAndDeleted() throws Exception {
        Reply make = new Reply();
        cloud.createDir(dir + "/new", make);
        make.json("0");
        JSONObject made = list(dir).getJSONObject(0);
        assertEquals("new", made.getString("name"));
        assertTrue(made.getBoolean("folder"));

        Reply delete = new Reply();
        cloud.deleteDir(dir + "/new", delete);
        delete.json("0");
        assertEquals(0, list(dir).length());
        Reply noPath = new Reply();
        // A null path is refused with ret "1" and a message naming path.
        cloud.deleteDir(null, noPath);
        assertEquals("path is required", noPath.json("1").getString("msg"));
    }

    @Test
    public void aFailedFirstStepNeverStartsTheSecond() throws Exception {
        // Checks Base64Coder.encodeString against a known Basic header value.
        assertEquals("Basic dTpw", "Basic " + Base64Coder.encodeString("u:p"));
        File local = File.createTempFile("upload", ".txt");
        Reply noPath = new Reply();
        // A null cloud path fails at the first step, with ret "1".
        cloud.uploadFilePut(null, local.getPath(), "600", noPath);
        assertEquals("path is required", noPath.json("1").getString("msg"));

        Download missing = new Download();
        // A download of a file that does not exist ends in an error whose JSON msg is "no such
        // file". The stream callback never runs, so bytes stays null.
        cloud.downloadFile(dir + "/none.txt", missing);
        assertEquals("no such file", new JSONObject(missing.await()).getString("msg"));
        assertNull(missing.bytes);

        // With a token the server never issued, the upload is refused with 401. init then restores
        // a valid token for the listing. Nothing earlier in this test creates the folder, so its
        // absence shows that no PUT reached the store.
        CommonService.getInstance().setAccessToken("not-issued");
        Reply refused = new Reply();
        cloud.uploadFilePut(dir + "/refused.txt", local.getPath(), "600", refused);
        assertTrue(refused.arrived());
        assertEquals("http error:401", refused.error);
        StandIn.init();
        assertFalse("no PUT was made", list(null).toString().contains(dir.substring(1)));
    }
}
