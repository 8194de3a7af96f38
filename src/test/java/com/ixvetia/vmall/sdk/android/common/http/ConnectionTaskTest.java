/*
 * Checks how ConnectionTask maps an answer to a callback. Each case runs the task on the test
 * thread against a one-shot loopback server whose status line, headers and body are fixed, then
 * reads the resulting Reply.
 */
package com.ixvetia.vmall.sdk.android.common.http;

import static org.junit.Assert.assertEquals;

import com.ixvetia.vmall.sdk.android.StandIn.Reply;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How ConnectionTask turns a server's answer into a callback. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTaskTest {

    /** Runs a ConnectionTask against a server that answers once with this status and body. */
    private static Reply run(int status, String body) throws Exception {
        // The Content-Length is counted in UTF-8 bytes, not characters, so a multibyte body is
        // framed correctly.
        return run("HTTP/1.1 " + status + " X\r\nContent-Length: "
                + body.getBytes(StandardCharsets.UTF_8).length, body);
    }

    /** The same with this head of the answer. */
    private static Reply run(String head, String body) throws Exception {
        // Port 0 picks a free port; the socket is bound to loopback with a backlog of one.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread answer = new Thread(() -> {
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    // The request head ends at the first empty line; the answer is written only
                    // after it.
                    while (!in.readLine().isEmpty()) {
                        // the request's head is read and dropped
                    }
                    byte[] b = body.getBytes(StandardCharsets.UTF_8);
                    OutputStream out = s.getOutputStream();
                    // "Connection: close" and the blank line finish the head, and the body follows
                    // as raw bytes.
                    out.write((head + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                    out.write(b);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            });
            answer.start();
            Reply reply = new Reply();
            // runTask is called directly rather than through the pool, so the callback has already
            // fired when it returns.
            new ConnectionTask(new DefaultHttpClient(),
                    new HttpGet("http://localhost:" + server.getLocalPort() + "/"), reply).runTask();
            // Waits for the server thread so that nothing is left running when the socket closes.
            answer.join();
            return reply;
        }
    }

    @Test
    public void repliesBecomeRetOrPassThrough() throws Exception {
        // A body that is not JSON still completes with ret "0".
        assertEquals("0", new JSONObject(run(200, "not json").await()).getString("ret"));
        assertEquals("0", new JSONObject(run(200, "{\"code\":\"200\",\"x\":1}").await()).getString("ret"));
        JSONObject failed = new JSONObject(run(200, "{\"code\":\"500\"}").await());
        assertEquals("1", failed.getString("ret"));
        // A body that already carries "ret" is passed through byte for byte, not rebuilt.
        assertEquals("{\"ret\":\"7\",\"data\":[1]}", run(200, "{\"ret\":\"7\",\"data\":[1]}").await());
    }

    @Test
    public void aStatusOtherThan200IsAnError() throws Exception {
        Reply reply = run(404, "{\"ret\":\"0\"}");
        reply.arrived();
        // The status code is placed after "http error:" and the body is not used.
        assertEquals("http error:404", reply.error);
    }

    @Test
    public void aFailedConnectionOrBodyIsAnError() throws Exception {
        int closed;
        // Opening and then closing the socket yields a port that nothing is listening on, so the
        // connection is refused.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = server.getLocalPort();
        }
        Reply refused = new Reply();
        new ConnectionTask(new DefaultHttpClient(), new HttpGet("http://localhost:" + closed + "/"), refused).runTask();
        assertEquals("http conntect error", refused.error);
        // A head declaring gzip over a plain "{}" body must end in the same error as a refused
        // connection.
        assertEquals("http conntect error", run("HTTP/1.1 200 X\r\nContent-Encoding: gzip", "{}").error);
    }
}
