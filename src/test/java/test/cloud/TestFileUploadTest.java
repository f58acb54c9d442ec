/*
 * Runs TestFileUpload.main against a local JDK HttpServer and captures standard output. The
 * handler records the request method and answers 201 with a fixed body. The test then checks that
 * the client sent a POST and printed both the status code and the body.
 */
package test.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class TestFileUploadTest {

	@Test
	public void postsAndPrintsStatusAndBody() throws Exception {
		// A one-element array lets the handler lambda, which runs on the server's thread, pass the
		// method back to the test.
		String[] method = new String[1];
		// Port 0 lets the system pick a free port, which is read back later through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/upload", exchange -> {
			method[0] = exchange.getRequestMethod();
			byte[] body = "uploaded-ok".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(201, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			System.setOut(new PrintStream(printed, true, "UTF-8"));
			TestFileUpload.main(new String[] {
					"http://127.0.0.1:" + server.getAddress().getPort() + "/upload", "a.txt" });
		} finally {
			// Standard output and the server are restored in finally even if main throws, so later
			// tests print normally.
			System.setOut(stdout);
			server.stop(0);
		}
		String out = printed.toString("UTF-8");
		assertEquals("POST", method[0]);
		assertTrue(out, out.contains("响应状态码=201"));
		assertTrue(out, out.contains("返回内容：uploaded-ok"));
	}
}
