package st.ws_pge.conector.agesic.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
		new ProxyMultiThread().contextInitialized(null);
	}

	/**
	 * Sends a SOAP message for GETDATA in one piece and reads until the proxy closes the socket.
	 */
	static String post() throws Exception {
		String soap = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Header/><soapenv:Body><getData xmlns=\"urn:test\"><id>1</id></getData></soapenv:Body></soapenv:Envelope>";
		String request = "POST /services/getData HTTP/1.1\r\nHost: localhost\r\nContent-Type: text/xml;charset=UTF-8\r\nContent-Length: " + soap.length() + "\r\n\r\n" + soap;
		Socket socket = connect();
		try {
			socket.setSoTimeout(10000);
			socket.getOutputStream().write(request.getBytes("UTF-8"));
			InputStream in = socket.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				answer.write(buffer, 0, read);
			}
			return answer.toString("UTF-8");
		} finally {
			socket.close();
		}
	}

	static Socket connect() throws Exception {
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
		HttpsServer server = PGEServer.start(18443, "stubs/keys/ssl.jks", "stubs/keys/trust.jks", "changeit");
		try {
			String answer = post();
			assertTrue(answer, answer.startsWith("HTTP/1.1 200 OK\r\n"));
			assertTrue(answer, answer.contains("Content-Length: "));
			assertFalse(answer, answer.contains("Transfer-Encoding"));
			assertTrue(answer, answer.contains("<operation>getData</operation>"));
			assertTrue(answer, answer.contains("<user>user1</user>"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void answersEmptyAndClosesWhenThePlatformIsDown() throws Exception {
		assertEquals("", post().trim());
	}
}
