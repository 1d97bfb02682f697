/*
 * Builds and signs the SAML 1.1 assertion sent to the STS, and turns the STS answer back into an
 * OpenSAML object. generateSignedAssertion assembles an assertion with an authentication statement
 * and an attribute statement, each with its own copy of the subject built from the bean. It then
 * marshals the assertion to DOM and signs that DOM. getAssertionFromResponse parses the answer
 * text, takes the first element named Assertion in the SAML 1 namespace and unmarshals it. Both
 * methods call OpenSamlBoostrap.bootstrap before they first use Configuration's builder,
 * marshaller or unmarshaller factories. Every failure becomes one of the interface's checked
 * exceptions, with the cause's toString as its message.
 */
package st.ws_pge.conector.agesic.opensaml;

import java.io.StringReader;

import javax.xml.namespace.QName;

import org.joda.time.DateTime;
import org.opensaml.common.impl.SecureRandomIdentifierGenerator;
import org.opensaml.common.xml.SAMLConstants;
import org.opensaml.saml1.core.Assertion;
import org.opensaml.saml1.core.Attribute;
import org.opensaml.saml1.core.AttributeStatement;
import org.opensaml.saml1.core.AttributeValue;
import org.opensaml.saml1.core.AuthenticationStatement;
import org.opensaml.saml1.core.ConfirmationMethod;
import org.opensaml.saml1.core.NameIdentifier;
import org.opensaml.saml1.core.Subject;
import org.opensaml.saml1.core.SubjectConfirmation;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.parse.BasicParserPool;
import org.opensaml.xml.schema.XSString;
import org.opensaml.xml.security.SecurityHelper;
import org.opensaml.xml.signature.Signature;
import org.opensaml.xml.signature.Signer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import st.ws_pge.conector.agesic.AssertionManager;
import st.ws_pge.conector.agesic.beans.ClientCredential;
import st.ws_pge.conector.agesic.beans.RSTBean;
import st.ws_pge.conector.agesic.beans.SAMLAssertion;
import st.ws_pge.conector.agesic.exceptions.MarshalException;
import st.ws_pge.conector.agesic.exceptions.NoAssertionFoundException;
import st.ws_pge.conector.agesic.exceptions.ParserException;
import st.ws_pge.conector.agesic.exceptions.UnmarshalException;

/**
 * OpenSAML 2 implementation of the assertion work of a token request.
 */
public class AssertionManagerImpl implements AssertionManager {

	public SAMLAssertion generateSignedAssertion(RSTBean bean, ClientCredential credential) throws MarshalException {
		try {
			// This comes before the first use of Configuration's factories in this method,
			// including the build helper.
			OpenSamlBoostrap.bootstrap();

			Assertion assertion = build(Assertion.DEFAULT_ELEMENT_NAME);
			// Each call gets a fresh random identifier from SecureRandomIdentifierGenerator.
			assertion.setID(new SecureRandomIdentifierGenerator().generateIdentifier());
			assertion.setIssuer(bean.getIssuer());
			assertion.setIssueInstant(new DateTime());

			AuthenticationStatement authentication = build(AuthenticationStatement.DEFAULT_ELEMENT_NAME);
			authentication.setAuthenticationMethod(bean.getSaml10PasswdAuthMethod());
			// This reuses the issue instant, so the authentication instant and the issue instant
			// are the same moment.
			authentication.setAuthenticationInstant(assertion.getIssueInstant());
			// buildSubject is called again for the attribute statement because an OpenSAML
			// XMLObject can have only one parent. Attaching this same Subject to both statements
			// would be refused.
			authentication.setSubject(buildSubject(bean));
			assertion.getAuthenticationStatements().add(authentication);

			// The xs:string type builder is called with both the AttributeValue element name and
			// the xs:string type name. This gives an XSString typed as xs:string, which the build
			// helper cannot produce because it passes only the element name.
			XSString value = (XSString) Configuration.getBuilderFactory().getBuilder(XSString.TYPE_NAME).buildObject(AttributeValue.DEFAULT_ELEMENT_NAME, XSString.TYPE_NAME);
			value.setValue(bean.getUserName());
			Attribute attribute = build(Attribute.DEFAULT_ELEMENT_NAME);
			attribute.setAttributeName(bean.getUserAttributeName());
			attribute.getAttributeValues().add(value);
			AttributeStatement attributes = build(AttributeStatement.DEFAULT_ELEMENT_NAME);
			attributes.setSubject(buildSubject(bean));
			attributes.getAttributes().add(attribute);
			assertion.getAttributeStatements().add(attributes);

			Signature signature = build(Signature.DEFAULT_ELEMENT_NAME);
			signature.setSigningCredential(credential.getCredential());
			// The two nulls leave the choice of signature and digest algorithms and key info to
			// OpenSAML's global security configuration, based on the credential.
			SecurityHelper.prepareSignatureParams(signature, credential.getCredential(), null, null);
			assertion.setSignature(signature);
			// The signature is computed over the marshalled DOM, so marshalling comes first.
			Configuration.getMarshallerFactory().getMarshaller(assertion).marshall(assertion);
			// This computes the signature over the DOM made by the marshaller on the line above.
			// Changing the assertion afterwards would leave the signature out of date.
			Signer.signObject(signature);

			SAMLAssertion samlAssertion = new SAMLAssertion();
			samlAssertion.setAssertion(assertion);
			return samlAssertion;
		} catch (Exception e) {
			// Any exception from building, marshalling or signing ends here.
			throw new MarshalException(e.toString());
		}
	}

	public SAMLAssertion getAssertionFromResponse(String response) throws ParserException, UnmarshalException, NoAssertionFoundException {
		Document document;
		try {
			// Each call uses a new BasicParserPool. Text that is not XML, such as "Service
			// Unavailable", fails here and becomes ParserException.
			document = new BasicParserPool().parse(new StringReader(response));
		} catch (Exception e) {
			throw new ParserException(e.toString());
		}

		// The search runs by namespace and local name over the whole document, so the assertion is
		// found under any prefix or depth, for example inside wst:RequestedSecurityToken. A SOAP
		// fault has no such element.
		NodeList assertions = document.getElementsByTagNameNS(SAMLConstants.SAML1_NS, "Assertion");
		if (assertions.getLength() == 0) {
			throw new NoAssertionFoundException();
		}

		// Only the first match is used, and any later assertions are ignored.
		Element element = (Element) assertions.item(0);
		try {
			OpenSamlBoostrap.bootstrap();
			SAMLAssertion samlAssertion = new SAMLAssertion();
			// The unmarshaller keeps element as the object's DOM. getDOM later returns the XML as
			// received, not a re-serialisation.
			samlAssertion.setAssertion((Assertion) Configuration.getUnmarshallerFactory().getUnmarshaller(element).unmarshall(element));
			return samlAssertion;
		} catch (Exception e) {
			throw new UnmarshalException(e.toString());
		}
	}

	/**
	 * The subject of both statements: the user, confirmed by the bearer method.
	 */
	private static Subject buildSubject(RSTBean bean) {
		NameIdentifier nameIdentifier = build(NameIdentifier.DEFAULT_ELEMENT_NAME);
		nameIdentifier.setNameIdentifier(bean.getUserName());
		ConfirmationMethod method = build(ConfirmationMethod.DEFAULT_ELEMENT_NAME);
		// This is the confirmation method URI from the bean; the tests pass the SAML 1.0 bearer
		// URI.
		method.setConfirmationMethod(bean.getSaml10BearerConfirmationMethod());
		SubjectConfirmation confirmation = build(SubjectConfirmation.DEFAULT_ELEMENT_NAME);
		confirmation.getConfirmationMethods().add(method);
		Subject subject = build(Subject.DEFAULT_ELEMENT_NAME);
		subject.setNameIdentifier(nameIdentifier);
		subject.setSubjectConfirmation(confirmation);
		return subject;
	}

	/**
	 * The cast goes to whatever type the caller assigns the result to. A QName whose builder makes
	 * another type fails with ClassCastException in the caller, and a QName with no registered
	 * builder fails with NullPointerException.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T build(QName name) {
		return (T) Configuration.getBuilderFactory().getBuilder(name).buildObject(name);
	}
}
