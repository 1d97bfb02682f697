/*
 * Sends a SOAP request over HTTPS with client-certificate authentication and returns the response
 * body as a string. When asked, it first gets a SAML assertion from an STS through PGEClient and
 * inserts it as a WS-Security header. It then optionally inserts a WS-Addressing header before
 * posting. Response headers are kept in a field, so getHeaders reflects only the latest successful
 * call on the same instance.
 */
package st.ws_pge.conector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;


import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;

import st.ws_pge.conector.agesic.beans.RSTBean;
import st.ws_pge.conector.agesic.beans.SAMLAssertion;
import st.ws_pge.conector.agesic.beans.StoreBean;
import st.ws_pge.conector.agesic.exceptions.RequestException;
import st.ws_pge.conector.agesic.exceptions.RequestSecurityTokenException;
import st.ws_pge.conector.agesic.proxy.ProxyLogger;
import st.ws_pge.conector.agesic.sts.client.PGEClient;

public class WebServiceExtentionsClass2 {

	/**
	 * Stays null until a call succeeds; each successful call replaces it, and a failed call leaves
	 * the previous value in place.
	 */
	private Header[] headers=null;

	/**
	 * Both optional insertions go before the first "</soapenv:Header>", so soapXml must already
	 * contain a closing header tag. Without one, the message is sent unchanged. wsaAction is used
	 * three times: in the STS request, in the addressing header and as the HTTP SOAPAction header.
	 */
	public String CallService(String URL, String soapXml, boolean hasWsAddressing, String wsaTo, String wsaAction, String saml1Property, boolean callSTS, String stsURL, String stsIssuer,
			String stsPolicyName, String stsRole, String stsUserName, String stsService, String stsSecurityActor, String stsKeyStoreFilePath, String stsKeyStorePass, String stsKeyStoreCertAlias,
			String sslClientKeyStoreFilePath, String sslClientKeyStorePass, String sslClientKeyStoreCertAlias, String sslTrustStoreFilePath, String sslTrustStorePass)
			throws st.ws_pge.conector.agesic.exceptions.RequestSecurityTokenException, st.ws_pge.conector.agesic.exceptions.RequestException

	{
		// The same client SSL keystore and truststore are given to the STS call and to the final
		// service call; requestHttpsService reads only their path and password.
		StoreBean keyStore = new StoreBean();
		keyStore.setAlias(sslClientKeyStoreCertAlias);
		keyStore.setStoreFilePath(sslClientKeyStoreFilePath);
		keyStore.setStorePwd(sslClientKeyStorePass);

		StoreBean trustStore = new StoreBean();
		trustStore.setStoreFilePath(sslTrustStoreFilePath);
		trustStore.setStorePwd(sslTrustStorePass);

		// STS obtener SAML
		if (callSTS) {
			// Every token request asks for a SAML 1.0 assertion with password authentication,
			// bearer confirmation and a user attribute named "User".
			String saml10PasswdAuthMethod = "urn:oasis:names:tc:SAML:1.0:am:password";
			String saml10BearerConfirmationMethod = "urn:oasis:names:tc:SAML:1.0:cm:bearer";
			String userAttributeName = "User";
			RSTBean bean = new RSTBean(stsIssuer, stsRole, stsPolicyName, stsUserName, stsService, saml10PasswdAuthMethod, saml10BearerConfirmationMethod, userAttributeName, stsURL, wsaAction,
					saml1Property);

			StoreBean keyStoreOrg = new StoreBean();
			keyStoreOrg.setAlias(stsKeyStoreCertAlias);
			keyStoreOrg.setStoreFilePath(stsKeyStoreFilePath);
			keyStoreOrg.setStorePwd(stsKeyStorePass);

			// This is the reverse of the rule in WebServiceExtentionsClass: only a path containing
			// ".jks", in any case, is JKS, and every other name, ".pfx" included, is PKCS12.
			if (stsKeyStoreFilePath.toUpperCase().contains(".JKS")) {
				keyStoreOrg.setStoreType("JKS");
			} else {
				keyStoreOrg.setStoreType("PKCS12");
			}

			// The organization keystore goes to the STS request, together with the same SSL stores
			// used later for the service call.
			PGEClient st = new PGEClient();
			SAMLAssertion assertionResponse = st.requestSecurityToken(bean, keyStoreOrg, keyStore, trustStore);
			PGESOAPBuilder soapBuilder = new PGESOAPBuilder();
			String securityToken = soapBuilder.getWSSecurityPart(assertionResponse, stsSecurityActor);
			soapXml = soapXml.replaceFirst("</soapenv:Header>", securityToken + "</soapenv:Header>");

		}

		// WS-Addressing
		if (hasWsAddressing) {
			// A new builder is created because the one from the STS block is out of scope here.
			PGESOAPBuilder soapBuilder = new PGESOAPBuilder();
			String addressingString = soapBuilder.getWSAddressingPart(wsaTo, wsaAction);
			// When both parts are added, addressing ends up after the security part, since each is
			// inserted just before the same closing tag.
			soapXml = soapXml.replaceFirst("</soapenv:Header>", addressingString + "</soapenv:Header>");
		}

		// Llamando al servicio
		return callPGEService(soapXml, URL, wsaAction, keyStore, trustStore);
	}

	/**
	 * Only forwards the call, with the URL and action moved ahead of the message.
	 */
	protected String callPGEService(String requestMessage, String urlSSL, String soapAction, StoreBean keyStoreSSL, StoreBean trustStoreSSL) throws RequestException {

		return requestHttpsService(urlSSL, soapAction, requestMessage, keyStoreSSL, trustStoreSSL);
	}

	/**
	 * Both stores are opened with KeyStore.getDefaultType(), whatever their file names. A
	 * NoSuchAlgorithmException or CertificateException from load is only logged, and the method
	 * goes on. A missing file or a load IOException reaches the outer catch and is rethrown as
	 * RequestException.
	 */
	protected String requestHttpsService(String SOAPUrl, String SOAPAction, String requestMessage, StoreBean keyStoreBean, StoreBean trustStoreBean) throws RequestException {

		InputStream stream = null;
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try {
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());

			// load the client keystore from file
			FileInputStream instream = new FileInputStream(new File(keyStoreBean.getStoreFilePath()));
			try {
				keyStore.load(instream, keyStoreBean.getStorePwd().toCharArray());
			} catch (NoSuchAlgorithmException e) {
				ProxyLogger.log(e);
			} catch (CertificateException e) {
				ProxyLogger.log(e);
			} finally {
				try {
					// Runs whether or not load succeeded; a failure to close is logged and
					// ignored.
					instream.close();
				} catch (Exception ignore) {
					ProxyLogger.log(ignore);
				}
			}

			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			instream = new FileInputStream(new File(trustStoreBean.getStoreFilePath()));
			try {
				trustStore.load(instream, trustStoreBean.getStorePwd().toCharArray());
			} catch (NoSuchAlgorithmException e) {
				ProxyLogger.log(e);
			} catch (CertificateException e) {
				ProxyLogger.log(e);
			} finally {
				try {
					instream.close();
				} catch (Exception ignore) {
					ProxyLogger.log(ignore);
				}
			}

			// The keystore password is also used as the password for the private key inside it.
			SSLSocketFactory socketFactory = new SSLSocketFactory(keyStore, keyStoreBean.getStorePwd(), trustStore);
			// Port 443 is the default only when the URL gives no port.
			Scheme sch = new Scheme("https", 443, socketFactory);
			httpclient.getConnectionManager().getSchemeRegistry().register(sch);

			HttpPost httpMethod = new HttpPost(SOAPUrl);
			// seteamos headers
			httpMethod.addHeader("Content-Type", "text/xml;charset=UTF-8");
			httpMethod.addHeader("SOAPAction", SOAPAction);
			httpMethod.addHeader("User-Agent", "ApiaDocumentum");
			// An XML declaration is always prepended, so requestMessage must not carry its own.
			httpMethod.setEntity(new StringEntity("<?xml version='1.0' encoding='UTF-8'?>" + requestMessage, "UTF-8"));

			// Zero retries: a failed send is not repeated.
			httpclient.getParams().setParameter("http.method.retry-handler", new DefaultHttpRequestRetryHandler(0, true));

			HttpResponse httpResponse = httpclient.execute(httpMethod);
			HttpEntity entity = httpResponse.getEntity();

			stream = entity.getContent();

			byte[] buffer = new byte[1024];
			// Read the contents of an InputStream into a String
			ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();
			int ret;
			// Reading stops once read returns -1 at end of stream.
			while ((ret = stream.read(buffer)) > 0) {
				responseBytes.write(buffer, 0, ret);
			}
			stream.close();
			// Decoded once whole, as UTF-8, so no character is split between reads.
			String requestResponseMessage = responseBytes.toString("UTF-8");

			// guardamos los headers de la respuesta
			headers = httpResponse.getAllHeaders();

			// The HTTP status is not checked, so an error response body is returned like a normal
			// one.
			return requestResponseMessage;

		} catch (IOException ioe) {
			ProxyLogger.log(ioe);
			throw new RequestException(ioe);
		} catch (KeyStoreException kSE) {
			ProxyLogger.log(kSE);
			throw new RequestException(kSE);
		} catch (KeyManagementException kME) {
			ProxyLogger.log(kME);
			throw new RequestException(kME);
		} catch (UnrecoverableKeyException uKEx) {
			ProxyLogger.log(uKEx);
			throw new RequestException(uKEx);
		} catch (NoSuchAlgorithmException e) {
			ProxyLogger.log(e);
			throw new RequestException(e);
		} finally {
			// The client is created per call and shut down here on success or failure, so
			// connections are never reused between calls.
			httpclient.getConnectionManager().shutdown();
		}

	}

	/**
	 * Obtiene los headers despues del llamado
	 * 
	 * @return array de headers
	 */
	public Header[] getHeaders() {
		// Returns null before any successful call.
		return headers;
	}
}
