/*
 * Checks AssertionManagerImpl through PGEFactory. A generated assertion's signature must verify
 * with the organisation certificate alone, and a SOAP fault and a non-XML answer must raise
 * NoAssertionFoundException and ParserException respectively.
 */
package st.ws_pge.conector.agesic.opensaml;

import static org.junit.Assert.fail;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.junit.Test;
import org.opensaml.xml.security.x509.BasicX509Credential;
import org.opensaml.xml.signature.SignatureValidator;

import st.ws_pge.conector.agesic.AssertionManager;
import st.ws_pge.conector.agesic.PGEFactory;
import st.ws_pge.conector.agesic.beans.ClientCredential;
import st.ws_pge.conector.agesic.beans.RSTBean;
import st.ws_pge.conector.agesic.beans.SAMLAssertion;
import st.ws_pge.conector.agesic.exceptions.NoAssertionFoundException;
import st.ws_pge.conector.agesic.exceptions.ParserException;

public class AssertionManagerImplTest {

	@Test
	public void signedAssertionValidatesAgainstOrganisationCertificate() throws Exception {
		KeyStore keyStore = KeyStore.getInstance("JKS");
		keyStore.load(new FileInputStream("stubs/keys/org.jks"), "changeit".toCharArray());
		X509Certificate certificate = (X509Certificate) keyStore.getCertificate("org");
		BasicX509Credential signing = new BasicX509Credential();
		signing.setEntityCertificate(certificate);
		signing.setPrivateKey((PrivateKey) keyStore.getKey("org", "changeit".toCharArray()));
		ClientCredential credential = new ClientCredential();
		credential.setCredential(signing);

		// The last three arguments are null, because no STS call is made and generation succeeds
		// without them.
		SAMLAssertion assertion = PGEFactory.getAssertionManager().generateSignedAssertion(
				new RSTBean("Organisation", "role1", "policy", "user1", "service", "urn:oasis:names:tc:SAML:1.0:am:password", "urn:oasis:names:tc:SAML:1.0:cm:bearer", "User", null, null,
						null), credential);

		// The verifying credential holds only the certificate. Success shows that the assertion
		// was signed with the matching private key.
		BasicX509Credential verifying = new BasicX509Credential();
		verifying.setEntityCertificate(certificate);
		// validate throws when the signature does not match, which fails the test without an
		// explicit assert.
		new SignatureValidator(verifying).validate(assertion.getAssertion().getSignature());
	}

	@Test
	public void faultAndNonXmlAnswersGiveTheirExceptions() throws Exception {
		AssertionManager assertionManager = PGEFactory.getAssertionManager();
		try {
			// The fault is well-formed XML, so parsing succeeds and only the assertion search
			// comes up empty.
			assertionManager.getAssertionFromResponse("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body><soapenv:Fault>"
					+ "<faultcode>soapenv:Client</faultcode><faultstring>refused</faultstring></soapenv:Fault></soapenv:Body></soapenv:Envelope>");
			fail("a fault holds no assertion");
		} catch (NoAssertionFoundException expected) {
		}
		try {
			// This answer fails in the parser, before any search.
			assertionManager.getAssertionFromResponse("Service Unavailable");
			fail("the answer is not XML");
		} catch (ParserException expected) {
		}
	}
}
