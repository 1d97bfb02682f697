/*
 * Starts the ProxyMultiThread listener once for the class and talks to it over a raw socket, with
 * HTTP requests written by hand so the tests control how the bytes arrive. The port comes from
 * Configuration.PROXY_PORT(). Tests that need the platform start PGEServer on 18443 themselves and
 * stop it, so the other tests run with the platform down. Each answer is read until the proxy
 * closes the connection.
 */
package st.ws_pge.conector.agesic.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpsServer;

import pge.PGEServer;

/**
 * The proxy as the servlet container starts it, with the settings of PGEConnector.properties.
 */
public class ProxyMultiThreadTest {

	@BeforeClass
	public static void startProxy() {
		// This starts the listener as the servlet container would, with a null event, before any
		// test.
		new ProxyMultiThread().contextInitialized(null);
	}

	static final String GET_DATA = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Header/><soapenv:Body><getData xmlns=\"urn:test\"><id>1</id></getData></soapenv:Body></soapenv:Envelope>";

	static String post(String soap) throws Exception {
		return post(soap, false);
	}

	/**
	 * POSTs a SOAP message, the body in one piece with the headers or after them, and reads until the
	 * proxy closes the socket.
	 */
	static String post(String soap, boolean bodyApart) throws Exception {
		byte[] body = soap.getBytes("UTF-8");
		// Content-Length counts UTF-8 bytes, not characters. For example, "José Núñez" is 10
		// characters but 13 bytes.
		String headers = "POST /services/getData HTTP/1.1\r\nHost: localhost\r\nContent-Type: text/xml;charset=UTF-8\r\nContent-Length: " + body.length + "\r\n\r\n";
		Socket socket = connect();
		try {
			// With a 10 second read timeout, a proxy that never closes fails the test with
			// SocketTimeoutException instead of hanging.
			socket.setSoTimeout(10000);
			OutputStream out = socket.getOutputStream();
			out.write(headers.getBytes("UTF-8"));
			// Flushing and pausing 300 ms lets the headers and the body reach the proxy in
			// separate reads.
			if (bodyApart) {
				out.flush();
				Thread.sleep(300);
			}
			out.write(body);
			InputStream in = socket.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int read;
			// The loop ends only at end of stream, so the answer is complete only once the proxy
			// closes the socket.
			while ((read = in.read(buffer)) != -1) {
				answer.write(buffer, 0, read);
			}
			return answer.toString("UTF-8");
		} finally {
			socket.close();
		}
	}

	static Socket connect() throws Exception {
		// The proxy may not be listening yet after contextInitialized, so this retries. Attempts 0
		// to 50 are made 200 ms apart, about 10 seconds in all, and then the last IOException is
		// thrown.
		for (int attempt = 0;; attempt++) {
			try {
				return new Socket("localhost", Integer.parseInt(Configuration.PROXY_PORT()));
			} catch (IOException notYet) {
				if (attempt == 50) {
					throw notYet;
				}
				Thread.sleep(200);
			}
		}
	}

	@Test
	public void relaysTheServiceAnswerWithContentLength() throws Exception {
		// The platform runs only inside this test and is stopped in finally, so other tests find
		// the port closed.
		HttpsServer server = PGEServer.start(18443, "stubs/keys/ssl.jks", "stubs/keys/trust.jks", "changeit");
		try {
			String answer = post(GET_DATA);
			assertTrue(answer, answer.startsWith("HTTP/1.1 200 OK\r\n"));
			assertTrue(answer, answer.contains("Content-Length: "));
			assertFalse(answer, answer.contains("Transfer-Encoding"));
			assertTrue(answer, answer.contains("<operation>getData</operation>"));
			assertTrue(answer, answer.contains("<user>user1</user>"));
		} finally {
			server.stop(0);
		}
	}

	/**
	 * Pretty-printed with an empty Header of two tags, the body apart from the headers and accented
	 * text; and a self-closing prefixed operation.
	 */
	@Test
	public void findsTheOperationOfRequestsAsClientsWriteThem() throws Exception {
		HttpsServer server = PGEServer.start(18443, "stubs/keys/ssl.jks", "stubs/keys/trust.jks", "changeit");
		try {
			String answer = post("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">\n   <soapenv:Header></soapenv:Header>\n   <soapenv:Body>\n"
					+ "      <getData xmlns=\"urn:test\">\n         <name>Jos\u00e9 N\u00fa\u00f1ez</name>\n      </getData>\n   </soapenv:Body>\n</soapenv:Envelope>", true);
			assertTrue(answer, answer.contains("<operation>getData</operation><text>Jos\u00e9 N\u00fa\u00f1ez</text>"));

			answer = post("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ex=\"urn:test\"><soapenv:Header/><soapenv:Body><ex:getData/></soapenv:Body></soapenv:Envelope>");
			assertTrue(answer, answer.contains("<operation>getData</operation>"));
		} finally {
			server.stop(0);
		}
	}

	/**
	 * No PGEServer runs here. The second request renames both getData tags to other, which has no
	 * settings. In both cases the proxy sends nothing before closing, and trim turns whitespace
	 * into "".
	 */
	@Test
	public void answersEmptyAndClosesWhenTheCallFails() throws Exception {
		// the platform is down
		assertEquals("", post(GET_DATA).trim());
		// an operation without settings
		assertEquals("", post(GET_DATA.replace("getData", "other")).trim());
	}

	@Test
	public void contextDestroyedReleasesThePortAndAStartServesAgain() throws Exception {
		assertEquals("", post(GET_DATA).trim());
		new ProxyMultiThread().contextDestroyed(null);
		// Binding a ServerSocket to the proxy port on loopback succeeds only if contextDestroyed
		// released it. It is closed at once so that the next start can bind.
		new ServerSocket(Integer.parseInt(Configuration.PROXY_PORT()), 50, InetAddress.getLoopbackAddress()).close();
		new ProxyMultiThread().contextInitialized(null);
		assertEquals("", post(GET_DATA).trim());
	}
}
