package st.ws_pge.conector;

import java.io.StringWriter;
import java.util.Collections;

import org.apache.commons.lang.StringEscapeUtils;
import org.opensaml.xml.util.XMLHelper;

import st.ws_pge.conector.agesic.beans.SAMLAssertion;

/**
 * Builds the SOAP header blocks that go before the closing soapenv:Header tag.
 */
public class PGESOAPBuilder {

	private static final String WSSE_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
	private static final String WSA_NS = "http://www.w3.org/2005/08/addressing";

	/**
	 * The assertion is written from its DOM as the STS issued it, so its signature stays intact,
	 * and without an XML declaration.
	 */
	public String getWSSecurityPart(SAMLAssertion assertion, String actor) {
		StringWriter assertionXml = new StringWriter();
		XMLHelper.writeNode(assertion.getAssertion().getDOM(), assertionXml, Collections.<String, Object> singletonMap("xml-declaration", false));

		return "<wsse:Security xmlns:wsse=\"" + WSSE_NS + "\" soapenv:actor=\"" + StringEscapeUtils.escapeXml(actor) + "\">" + assertionXml + "</wsse:Security>";
	}

	public String getWSAddressingPart(String wsaTo, String wsaAction) {
		return "<wsa:To xmlns:wsa=\"" + WSA_NS + "\">" + StringEscapeUtils.escapeXml(wsaTo) + "</wsa:To>" + "<wsa:Action xmlns:wsa=\"" + WSA_NS + "\">"
				+ StringEscapeUtils.escapeXml(wsaAction) + "</wsa:Action>";
	}
}
