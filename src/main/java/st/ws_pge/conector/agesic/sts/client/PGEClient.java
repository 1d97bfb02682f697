/*
 * Gets a token from the STS. It loads the organisation key from keyStoreOrg and has the
 * AssertionManager build and sign an assertion for the bean. It then places that assertion in the
 * wst:Base of a WS-Trust Issue request and posts the request over HTTPS, presenting the SSL key
 * store and checking the server against the trust store. Finally it parses the first SAML 1.1
 * assertion out of the answer. Any failure along the way is passed to ProxyLogger.log and rethrown
 * as RequestSecurityTokenException. The finally block shuts down the HTTP client's connection
 * manager on every path.
 */
package st.ws_pge.conector.agesic.sts.client;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collections;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.opensaml.xml.security.x509.BasicX509Credential;
import org.opensaml.xml.util.XMLHelper;

import st.ws_pge.conector.agesic.AssertionManager;
import st.ws_pge.conector.agesic.PGEFactory;
import st.ws_pge.conector.agesic.beans.ClientCredential;
import st.ws_pge.conector.agesic.beans.RSTBean;
import st.ws_pge.conector.agesic.beans.SAMLAssertion;
import st.ws_pge.conector.agesic.beans.StoreBean;
import st.ws_pge.conector.agesic.exceptions.RequestSecurityTokenException;
import st.ws_pge.conector.agesic.proxy.ProxyLogger;

/**
 * Client of the platform's STS (WS-Trust 1.3): asks for a SAML 1.1 token for an assertion signed
 * with the organisation's key.
 */
public class PGEClient {

	/**
	 * This is the WS-Trust 1.3 namespace. It is used both for the wst prefix and to form the
	 * RequestType URI that ends in /Issue.
	 */
	private static final String WST_NS = "http://docs.oasis-open.org/ws-sx/ws-trust/200512";

	/**
	 * keyStoreOrg holds the organisation's signing key ("JKS" or "PKCS12");
	 * keyStoreSSL and trustStoreSSL are used for the HTTPS connection to bean.getStsUrlSsl().
	 */
	public SAMLAssertion requestSecurityToken(RSTBean bean, StoreBean keyStoreOrg, StoreBean keyStoreSSL, StoreBean trustStoreSSL) throws RequestSecurityTokenException {

		// The client is created before the try, so the finally block can shut it down even when
		// loading keys or signing fails before any connection.
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try {
			AssertionManager assertionManager = PGEFactory.getAssertionManager();
			// The credential is loaded first, so a wrong organisation store path or password fails
			// before any network traffic.
			SAMLAssertion signedAssertion = assertionManager.generateSignedAssertion(bean, loadCredential(keyStoreOrg));

			StringWriter assertionXml = new StringWriter();
			// The assertion is written from the signed DOM, which keeps the exact bytes the
			// signature covers. It has no XML declaration because one cannot appear inside
			// wst:Base.
			XMLHelper.writeNode(signedAssertion.getAssertion().getDOM(), assertionXml, Collections.<String, Object> singletonMap("xml-declaration", false));

			// Values taken from the bean are escaped, so a role "a&b" is sent as "a&amp;b". The
			// assertion is inserted unescaped because it is already XML. Role and PolicyName carry
			// no namespace.
			String request = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
					+ "<wst:RequestSecurityToken xmlns:wst=\"" + WST_NS + "\">"
					+ "<wst:TokenType>" + StringEscapeUtils.escapeXml(bean.getSaml1Property()) + "</wst:TokenType>"
					+ "<wst:RequestType>" + WST_NS + "/Issue</wst:RequestType>"
					+ "<wsp:AppliesTo xmlns:wsp=\"http://schemas.xmlsoap.org/ws/2004/09/policy\"><wsa:EndpointReference xmlns:wsa=\"http://www.w3.org/2005/08/addressing\">"
					+ "<wsa:Address>" + StringEscapeUtils.escapeXml(bean.getService()) + "</wsa:Address></wsa:EndpointReference></wsp:AppliesTo>"
					+ "<wst:Base>" + assertionXml + "</wst:Base>"
					+ "<wst:SecondaryParameters><Role>" + StringEscapeUtils.escapeXml(bean.getRole()) + "</Role>"
					+ "<PolicyName>" + StringEscapeUtils.escapeXml(bean.getPolicyName()) + "</PolicyName></wst:SecondaryParameters>"
					+ "</wst:RequestSecurityToken></soapenv:Body></soapenv:Envelope>";

			// The same client certificate and trust as the service call itself.
			SSLSocketFactory socketFactory = new SSLSocketFactory(loadStore(keyStoreSSL, KeyStore.getDefaultType()), keyStoreSSL.getStorePwd(), loadStore(trustStoreSSL,
					KeyStore.getDefaultType()));
			httpclient.getConnectionManager().getSchemeRegistry().register(new Scheme("https", 443, socketFactory));

			HttpPost httpMethod = new HttpPost(bean.getStsUrlSsl());
			httpMethod.addHeader("Content-Type", "text/xml;charset=UTF-8");
			httpMethod.addHeader("SOAPAction", bean.getSoapAction());
			httpMethod.setEntity(new StringEntity(request, "UTF-8"));

			// The body is read as UTF-8 whatever the status. An HTTP 500 fault therefore still
			// reaches the parser and, holding no assertion, ends as NoAssertionFoundException
			// wrapped below.
			String response = EntityUtils.toString(httpclient.execute(httpMethod).getEntity(), "UTF-8");
			return assertionManager.getAssertionFromResponse(response);

		} catch (Exception e) {
			ProxyLogger.log(e);
			throw new RequestSecurityTokenException(e);
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}

	/**
	 * The organisation's private key and certificate under the bean's alias.
	 */
	private static ClientCredential loadCredential(StoreBean keyStoreOrg) throws Exception {
		// Only this store uses the bean's type, "JKS" or "PKCS12". The SSL stores are loaded as
		// KeyStore.getDefaultType().
		KeyStore keyStore = loadStore(keyStoreOrg, keyStoreOrg.getStoreType());

		BasicX509Credential credential = new BasicX509Credential();
		// For an alias not in the store, getCertificate and getKey return null instead of
		// throwing.
		credential.setEntityCertificate((X509Certificate) keyStore.getCertificate(keyStoreOrg.getAlias()));
		// The store password also serves as the private key's password.
		credential.setPrivateKey((PrivateKey) keyStore.getKey(keyStoreOrg.getAlias(), keyStoreOrg.getStorePwd().toCharArray()));

		ClientCredential clientCredential = new ClientCredential();
		clientCredential.setCredential(credential);
		return clientCredential;
	}

	/**
	 * The stream is closed in the finally block even when load throws on a wrong password. A null
	 * password fails on toCharArray.
	 */
	private static KeyStore loadStore(StoreBean store, String type) throws Exception {
		KeyStore keyStore = KeyStore.getInstance(type);
		InputStream instream = new FileInputStream(store.getStoreFilePath());
		try {
			keyStore.load(instream, store.getStorePwd().toCharArray());
		} finally {
			instream.close();
		}
		return keyStore;
	}
}
