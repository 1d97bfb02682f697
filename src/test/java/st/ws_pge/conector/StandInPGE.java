package st.ws_pge.conector;

import org.junit.rules.ExternalResource;

import com.sun.net.httpserver.HttpsServer;

import pge.PGEServer;

/**
 * The stand-in PGE server on the port and stores of PGEConnector.properties, for a test class.
 */
public class StandInPGE extends ExternalResource {

	private HttpsServer server;

	protected void before() throws Exception {
		server = PGEServer.start(18443, "stubs/keys/ssl.jks", "stubs/keys/trust.jks", "changeit");
	}

	protected void after() {
		server.stop(0);
	}
}
