package pge;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in PGE server: takes the place of the platform's STS and web services, which can't be
 * reached from here. HTTPS on loopback that requires a client certificate, on the JDK alone.
 * <ul>
 * <li>/sts reads a WS-Trust RequestSecurityToken and answers a RequestSecurityTokenResponse with a
 * new, unsigned SAML 1.1 assertion whose subject, role, policy and audience come from the request.</li>
 * <li>Any other path is a service: it answers the operation (first element in Body) and its text,
 * wsa:To, wsa:Action and the user of the assertion in wsse:Security.</li>
 * </ul>
 * A request it can't serve gets a SOAP Fault with HTTP 500. Answers are sent chunked.
 * <p>
 * Start: java stubs/pge/PGEServer.java [port [keyStore trustStore password]], or the system
 * properties pge.port, pge.keyStore, pge.trustStore, pge.password.
 */
public class PGEServer {

	static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String SAML_NS = "urn:oasis:names:tc:SAML:1.0:assertion";
	static final String WSSE_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
	static final String WSA_NS = "http://www.w3.org/2005/08/addressing";
	static final String WST_NS = "http://docs.oasis-open.org/ws-sx/ws-trust/200512";

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("pge.port", "18443"));
		String keyStore = args.length > 1 ? args[1] : System.getProperty("pge.keyStore", "stubs/keys/ssl.jks");
		String trustStore = args.length > 2 ? args[2] : System.getProperty("pge.trustStore", "stubs/keys/trust.jks");
		String password = args.length > 3 ? args[3] : System.getProperty("pge.password", "changeit");
		start(port, keyStore, trustStore, password);
		System.out.println("Stand-in PGE server on https://localhost:" + port + " (STS at /sts)");
	}

	public static HttpsServer start(int port, String keyStore, String trustStore, String password) throws Exception {
		char[] pwd = password.toCharArray();
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(load(keyStore, pwd), pwd);
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(load(trustStore, pwd));
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl) {
			public void configure(HttpsParameters params) {
				params.setNeedClientAuth(true);
			}
		});
		server.createContext("/sts", exchange -> answer(exchange, true));
		server.createContext("/", exchange -> answer(exchange, false));
		server.start();
		return server;
	}

	static KeyStore load(String path, char[] password) throws Exception {
		KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
		try (InputStream in = new FileInputStream(path)) {
			store.load(in, password);
		}
		return store;
	}

	static void answer(HttpExchange exchange, boolean sts) throws IOException {
		int status = 200;
		String body;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element request = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
			body = sts ? issue(request) : serve(request);
		} catch (Exception e) {
			status = 500;
			body = "<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage())) + "</faultstring></soapenv:Fault>";
		}
		byte[] bytes = ("<soapenv:Envelope xmlns:soapenv=\"" + SOAP_NS + "\"><soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>").getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=UTF-8");
		// Length 0: the answer goes chunked, without Content-Length.
		exchange.sendResponseHeaders(status, 0);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	static String issue(Element request) {
		Element assertion = first(request, SAML_NS, "Assertion");
		String user = assertion == null ? "" : text(assertion, SAML_NS, "NameIdentifier");
		if (user.isEmpty()) {
			throw new IllegalArgumentException("The request holds no assertion with a user");
		}
		Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
		return "<wst:RequestSecurityTokenResponse xmlns:wst=\"" + WST_NS + "\"><wst:RequestedSecurityToken>"
				+ "<saml:Assertion xmlns:saml=\"" + SAML_NS + "\" MajorVersion=\"1\" MinorVersion=\"1\" AssertionID=\"_" + UUID.randomUUID()
				+ "\" Issuer=\"stand-in PGE STS\" IssueInstant=\"" + now + "\">"
				+ "<saml:Conditions NotBefore=\"" + now + "\" NotOnOrAfter=\"" + now.plus(1, ChronoUnit.HOURS) + "\"><saml:AudienceRestrictionCondition><saml:Audience>"
				+ escape(text(request, WSA_NS, "Address")) + "</saml:Audience></saml:AudienceRestrictionCondition></saml:Conditions>"
				+ "<saml:AttributeStatement><saml:Subject><saml:NameIdentifier>" + escape(user) + "</saml:NameIdentifier></saml:Subject>"
				+ attribute("Role", text(request, "*", "Role")) + attribute("PolicyName", text(request, "*", "PolicyName"))
				+ "</saml:AttributeStatement></saml:Assertion></wst:RequestedSecurityToken></wst:RequestSecurityTokenResponse>";
	}

	static String serve(Element request) {
		Element security = first(request, WSSE_NS, "Security");
		Element assertion = security == null ? null : first(security, SAML_NS, "Assertion");
		if (assertion == null) {
			throw new IllegalArgumentException("No assertion in a Security header");
		}
		Node operation = first(request, SOAP_NS, "Body").getFirstChild();
		while (operation != null && operation.getNodeType() != Node.ELEMENT_NODE) {
			operation = operation.getNextSibling();
		}
		return "<answer xmlns=\"urn:pge:stand-in\"><operation>" + (operation == null ? "" : escape(operation.getLocalName())) + "</operation>"
				+ "<text>" + (operation == null ? "" : escape(operation.getTextContent().trim())) + "</text>"
				+ "<to>" + escape(text(request, WSA_NS, "To")) + "</to><action>" + escape(text(request, WSA_NS, "Action")) + "</action>"
				+ "<user>" + escape(text(assertion, SAML_NS, "NameIdentifier")) + "</user></answer>";
	}

	static String attribute(String name, String value) {
		return "<saml:Attribute AttributeName=\"" + name + "\" AttributeNamespace=\"urn:pge\"><saml:AttributeValue>" + escape(value) + "</saml:AttributeValue></saml:Attribute>";
	}

	static Element first(Element scope, String namespace, String name) {
		NodeList found = scope.getElementsByTagNameNS(namespace, name);
		return found.getLength() == 0 ? null : (Element) found.item(0);
	}

	static String text(Element scope, String namespace, String name) {
		Element element = first(scope, namespace, name);
		return element == null ? "" : element.getTextContent().trim();
	}

	static String escape(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
