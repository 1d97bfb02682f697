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
import org.apache.http.StatusLine;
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

/**
 * Proveedor para la conexion con WebServices.
 */
public class WebServiceExtentionsClass {
	
	/**
	 * Null until a request completes; only a successful call overwrites it, so after a failure it
	 * still holds the previous call's headers.
	 */
	private Header[] headers = null;
	/**
	 * Empty until a request completes; like the headers, it keeps the last successful call's
	 * status line.
	 */
	private String statusLine = "";

	/**
	 * Efectua el llamado al servicio correspondiente
	 * 
	 * @param URL
	 *            URL al webservice
	 * @param soapXml
	 *            Cuerpo de la llamada en XML Para construir el cuerpo, ver webservice y familia de productos correspondiente
	 * @param wsaTo
	 *            Servicio correspondiente (constantes)
	 * @param wsaAction
	 *            Accion del servicio (constantes)
	 * @param stsURL
	 *            URL al STS
	 * @param stsIssuer
	 *            Pais correspondiente (constantes)
	 * @param stsPolicyName
	 *            Nombre de la poliza (constantes) 
	 * @param stsRole
	 *            Representado por (nombre del entre publico a utilizar, ver: codigos de entes en seccion constantes - No significa que es para ese ente, se usa el codigo y luego se
	 *            obtienen los roles disponibles para ese ente: lista enteroPublico)
	 * @param stsUserName
	 *            Representa al (rut del tercero, debe tener un rol correspondiente al representado por)
	 * @param stsService
	 *            Servicio al cual se esta efectuando el llamado ( en formato URL, ver wsaTo cuando es necesario)
	 * @param stsSecurityActor
	 *            (prefenteblemente utilizar: http://schemas.xmlsoap.org/soap/actor/next ...)
	 * @param stsKeyStoreFilePath
	 *            path en el file system al keystore org
	 * @param stsKeyStorePass
	 *            password del keyStore
	 * @param stsKeyStoreCertAlias
	 *            alias del certificado en el keystore org
	 * @param sslClientKeyStoreFilePath
	 *            path en el file system al keystore ssl unico: nunca cambia de esto (es el mismo para todos)
	 * @param sslClientKeyStorePass
	 *            password del keyStore ssl unico
	 * @param sslClientKeyStoreCertAlias
	 *            alias del keyStore ssl unico
	 * @param sslTrustStoreFilePath
	 *            El que tiene la CA servidor
	 * @param sslTrustStorePass
	 *            password del truststore
	 * @return Resultado del servicio llamado
	 */
	public String CallService(String URL, String soapXml, String wsaTo, String wsaAction, String saml1Property, String stsURL, String stsIssuer, String stsPolicyName, String stsRole,
			String stsUserName, String stsService, String stsSecurityActor, String stsKeyStoreFilePath, String stsKeyStorePass, String stsKeyStoreCertAlias, String sslClientKeyStoreFilePath,
			String sslClientKeyStorePass, String sslClientKeyStoreCertAlias, String sslTrustStoreFilePath, String sslTrustStorePass) throws st.ws_pge.conector.agesic.exceptions.RequestSecurityTokenException,
			st.ws_pge.conector.agesic.exceptions.RequestException

	{
		// The SSL client keystore and truststore are used both for the STS request and for the
		// final service call.
		StoreBean keyStore = new StoreBean();
		keyStore.setAlias(sslClientKeyStoreCertAlias);
		keyStore.setStoreFilePath(sslClientKeyStoreFilePath);
		keyStore.setStorePwd(sslClientKeyStorePass);

		StoreBean trustStore = new StoreBean();
		trustStore.setStoreFilePath(sslTrustStoreFilePath);
		trustStore.setStorePwd(sslTrustStorePass);

		// SAML 1.0 password authentication and bearer confirmation are fixed for every token
		// request made here.
		String saml10PasswdAuthMethod = "urn:oasis:names:tc:SAML:1.0:am:password";
		String saml10BearerConfirmationMethod = "urn:oasis:names:tc:SAML:1.0:cm:bearer";
		String userAttributeName = "User";
		RSTBean bean = new RSTBean(stsIssuer, stsRole, stsPolicyName, stsUserName, stsService, saml10PasswdAuthMethod, saml10BearerConfirmationMethod, userAttributeName, stsURL, wsaAction,
				saml1Property);

		StoreBean keyStoreOrg = new StoreBean();
		keyStoreOrg.setAlias(stsKeyStoreCertAlias);
		keyStoreOrg.setStoreFilePath(stsKeyStoreFilePath);
		keyStoreOrg.setStorePwd(stsKeyStorePass);

		// The STS keystore type depends only on the file name: any path containing ".pfx", in any
		// case, is PKCS12 and everything else is JKS.
		if (stsKeyStoreFilePath.toUpperCase().contains(".PFX")) {
			keyStoreOrg.setStoreType("PKCS12");
		} else {
			keyStoreOrg.setStoreType("JKS");
		}

		PGEClient st = new PGEClient();
		// The token is requested before the envelope is touched, so an STS failure throws before
		// any HTTP call to the service.
		SAMLAssertion assertionResponse = st.requestSecurityToken(bean, keyStoreOrg, keyStore, trustStore);
		PGESOAPBuilder soapBuilder = new PGESOAPBuilder();
		String securityToken = soapBuilder.getWSSecurityPart(assertionResponse, stsSecurityActor);

		// The security block is inserted in the first form that matches: before an existing
		// closing Header tag, inside an empty self-closing Header, or as a new Header before Body.
		// If none matches, the message is sent without it.
		if (soapXml.indexOf("</soapenv:Header>") > -1) {
			// replaceFirst treats its first argument as a regex and its replacement as a
			// replacement pattern, so a '$' or '\' in the token is interpreted rather than copied.
			soapXml = soapXml.replaceFirst("</soapenv:Header>", securityToken + "</soapenv:Header>");
		} else if (soapXml.indexOf("<soapenv:Header/>") > -1) {
			soapXml = soapXml.replaceFirst("<soapenv:Header/>", "<soapenv:Header>" + securityToken + "</soapenv:Header>");
		} else if (soapXml.indexOf("<soapenv:Body>") > -1) {
			soapXml = soapXml.replaceFirst("<soapenv:Body>", "<soapenv:Header>" + securityToken + "</soapenv:Header><soapenv:Body>");
		}

		String addressingString = soapBuilder.getWSAddressingPart(wsaTo, wsaAction);
		// This relies on a closing Header tag being present, which the steps above guarantee
		// whenever one of them matched. Because it also goes just before that tag, the addressing
		// block ends up after the security block.
		soapXml = soapXml.replaceFirst("</soapenv:Header>", addressingString + "</soapenv:Header>");

		// wsaAction also becomes the HTTP SOAPAction header.
		return callPGEService(soapXml, URL, wsaAction, keyStore, trustStore);
	}

	/***
	 * Efectua el llamado al webService correspondiente con SSL
	 */
	protected String callPGEService(String requestMessage, String urlSSL, String soapAction, StoreBean keyStoreSSL, StoreBean trustStoreSSL) throws RequestException {

		return requestHttpsService(urlSSL, soapAction, requestMessage, keyStoreSSL, trustStoreSSL);
	}

	/**
	 * Loads both stores from disk on every call and opens a new client each time. It returns the
	 * response body whatever the HTTP status; headers and status are kept on the instance.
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

			// The client keystore password is also used as the private key password, so the two
			// must match.
			SSLSocketFactory socketFactory = new SSLSocketFactory(keyStore, keyStoreBean.getStorePwd(), trustStore);
			// Only URLs with the https scheme use these stores; 443 is the port when the URL gives
			// none.
			Scheme sch = new Scheme("https", 443, socketFactory);
			httpclient.getConnectionManager().getSchemeRegistry().register(sch);

			HttpPost httpMethod = new HttpPost(SOAPUrl);

			// seteamos headers
			httpMethod.addHeader("Content-Type", "text/xml;charset=UTF-8");
			httpMethod.addHeader("SOAPAction", SOAPAction);
			httpMethod.addHeader("User-Agent", "Apia");

			// A declaration is added only if the message contains none anywhere.
			if (requestMessage.contains("<?xml version=")) {
				httpMethod.setEntity(new StringEntity(requestMessage, "UTF-8"));
			} else {
				httpMethod.setEntity(new StringEntity("<?xml version='1.0' encoding='UTF-8'?>" + requestMessage, "UTF-8"));
			}

			httpclient.getParams().setParameter("http.method.retry-handler", new DefaultHttpRequestRetryHandler(0, true));

			HttpResponse httpResponse = httpclient.execute(httpMethod);
			HttpEntity entity = httpResponse.getEntity();
			StatusLine statusLine = httpResponse.getStatusLine();
			stream = entity.getContent();

			byte[] buffer = new byte[1024];
			// Read the contents of an InputStream into a String
			ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();
			int ret;
			// read returns -1 at end of stream, which ends the loop.
			while ((ret = stream.read(buffer)) > 0) {
				responseBytes.write(buffer, 0, ret);
			}
			stream.close();
			// Decoded once whole, as UTF-8, so no character is split between reads.
			String requestResponseMessage = responseBytes.toString("UTF-8");

			// guardamos los headers y el status de la respuesta
			headers = httpResponse.getAllHeaders();
			this.statusLine = statusLine.toString();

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
			// Shutting down the connection manager closes every connection of this client, so
			// nothing is reused between calls.
			httpclient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Obtiene los headers despues del llamado
	 * 
	 * @return array de headers
	 */
	public Header[] getHeaders() {
		return headers;
	}

	public String getStatusLine() {
		return statusLine;
	}
}
