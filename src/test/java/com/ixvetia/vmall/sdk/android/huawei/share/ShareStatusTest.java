/*
 * Covers the two paths of ShareStatus.share. Text alone goes straight to the status call. With a
 * picture path, the file is uploaded first and the returned url is posted as pic along with the
 * content. An empty ep_id falls back to "default" and missing content gives ret "1". An upload
 * that fails, or that returns no url, must end in an error.
 */
package com.ixvetia.vmall.sdk.android.huawei.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixvetia.vmall.sdk.android.StandIn;
import com.ixvetia.vmall.sdk.android.StandIn.Reply;
import com.ixvetia.vmall.sdk.android.common.adapter.ServiceAdapater;
import com.ixvetia.vmall.sdk.android.entry.CapabilityService;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sharing a status, with or without a picture. */
@RunWith(RobolectricTestRunner.class)
public class ShareStatusTest {

    private ShareStatus share;

    @Before
    public void init() throws Exception {
        StandIn.init();
        share = CapabilityService.getShareStatusInstance();
    }

    @Test
    public void textAloneIsPostedAsAForm() throws Exception {
        Reply reply = new Reply();
        // An ampersand, an equals sign or non-ASCII text would be split or garbled by wrong form
        // encoding, so the echo must match exactly. With no picture there is no pic field.
        share.share(ShareStatus.EP_ID_SINA_MICROBLOG, "hello & 你好 = hi", null, reply);
        JSONObject json = reply.json("0");
        assertEquals("sina", json.getString("ep_id"));
        assertEquals("hello & 你好 = hi", json.getString("content"));
        assertFalse(json.has("pic"));

        Reply noEpId = new Reply();
        // An empty ep_id is sent as "default".
        share.share("", "text", "", noEpId);
        assertEquals("default", noEpId.json("0").getString("ep_id"));

        Reply noContent = new Reply();
        // Null content gives ret "1".
        share.share("sina", null, null, noContent);
        noContent.json("1");
    }

    @Test
    public void aPictureIsUploadedFirstAndItsUrlPosted() throws Exception {
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, '\r', '\n', (byte) 0xff};
        File local = File.createTempFile("pic", ".png");
        Files.write(local.toPath(), picture);
        Reply reply = new Reply();
        share.share("renren", "with a picture", local.getPath(), reply);
        JSONObject json = reply.json("0");
        assertEquals("with a picture", json.getString("content"));
        // StandIn.fetch of the posted pic url must return exactly the bytes of the local file.
        assertArrayEquals(picture, StandIn.fetch(json.getString("pic")));
    }

    @Test
    public void aFailedUploadPostsNoStatus() throws Exception {
        // An empty file fails the upload step, whose JSON reply with status "1" becomes the error.
        // complete stays null, so no success was ever reported.
        File empty = File.createTempFile("empty", ".png");
        Reply reply = new Reply();
        share.share("renren", "never posted", empty.getPath(), reply);
        assertTrue(reply.arrived());
        assertEquals("1", new JSONObject(reply.error).getString("status"));
        assertNull(reply.complete);

        ServiceAdapater http = share.getSa();
        // Every call now gets a body with ret but no url, and that body must become the error. The
        // adapter is put back in finally so that later tests use the original one.
        share.setSa(StandIn.answering("{\"ret\":\"0\"}"));
        Reply noUrl = new Reply();
        try {
            share.share("renren", "never posted", empty.getPath(), noUrl);
        } finally {
            share.setSa(http);
        }
        assertTrue(noUrl.arrived());
        assertEquals("{\"ret\":\"0\"}", noUrl.error);
    }
}
