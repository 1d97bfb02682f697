package st.ws_pge.conector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.ClassRule;
import org.junit.Test;

import st.ws_pge.conector.agesic.exceptions.RequestException;

/**
 * CallService of both WebServiceExtentionsClass classes against the stand-in PGE server.
 */
public class CallServiceTest {

	static final String SERVICE = "https://localhost:18443/services/getData";
	static final String STS = "https://localhost:18443/sts";
	static final String SAML11 = "http://docs.oasis-open.org/wss/oasis-wss-saml-token-profile-1.1#SAMLV1.1";
	static final String ACTOR = "http://schemas.xmlsoap.org/soap/actor/next";
	static final String ENVELOPE = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">%s<soapenv:Body><getData xmlns=\"urn:test\"><name>Jos\u00e9 N\u00fa\u00f1ez</name></getData></soapenv:Body></soapenv:Envelope>";

	@ClassRule
	public static StandInPGE standIn = new StandInPGE();

	/**
	 * All three checks must pass: the echoed operation and text, the two addressing values, and
	 * the user from the token.
	 */
	static void assertAnswer(String answer) {
		assertTrue(answer, answer.contains("<operation>getData</operation><text>Jos\u00e9 N\u00fa\u00f1ez</text>"));
		assertTrue(answer, answer.contains("<to>" + SERVICE + "</to><action>urn:getData</action>"));
		assertTrue(answer, answer.contains("<user>user1</user>"));
	}

	@Test
	public void callServiceSendsTokenAndAddressing() throws Exception {
		WebServiceExtentionsClass wsec = new WebServiceExtentionsClass();
		// This call signs with the JKS organisation store; the second test uses org.pfx.
		String answer = wsec.CallService(SERVICE, String.format(ENVELOPE, "<soapenv:Header/>"), SERVICE, "urn:getData", SAML11, STS, "Organisation", "urn:pge:policy", "role1",
				"user1", SERVICE, ACTOR, "stubs/keys/org.jks", "changeit", "org", "stubs/keys/ssl.jks", "changeit", "ssl", "stubs/keys/trust.jks", "changeit");

		assertAnswer(answer);
		assertEquals("HTTP/1.1 200 OK", wsec.getStatusLine());
		assertTrue(Arrays.toString(wsec.getHeaders()).toLowerCase().contains("transfer-encoding: chunked"));
	}

	@Test
	public void callService2WithAndWithoutTokenAndAddressing() throws Exception {
		String message = String.format(ENVELOPE, "<soapenv:Header></soapenv:Header>");
		assertAnswer(new WebServiceExtentionsClass2().CallService(SERVICE, message, true, SERVICE, "urn:getData", SAML11, true, STS, "Organisation", "urn:pge:policy", "role1",
				"user1", SERVICE, ACTOR, "stubs/keys/org.pfx", "changeit", "org", "stubs/keys/ssl.jks", "changeit", "ssl", "stubs/keys/trust.jks", "changeit"));

		String fault = new WebServiceExtentionsClass2().CallService(SERVICE, message, false, null, "urn:getData", null, false, null, null, null, null, null, null, null, null, null,
				null, "stubs/keys/ssl.jks", "changeit", "ssl", "stubs/keys/trust.jks", "changeit");
		assertTrue(fault, fault.contains("<faultstring>No assertion in a Security header</faultstring>"));
	}

	@Test(expected = RequestException.class)
	public void wrongTrustStorePasswordGivesRequestException() throws Exception {
		// Only the trust store password is wrong here. The empty %s leaves the envelope with no
		// Header element.
		new WebServiceExtentionsClass2().CallService(SERVICE, String.format(ENVELOPE, ""), false, null, "urn:getData", null, false, null, null, null, null, null, null, null, null,
				null, null, "stubs/keys/ssl.jks", "changeit", "ssl", "stubs/keys/trust.jks", "wrong");
	}
}
