package st.ws_pge.conector.agesic;

import st.ws_pge.conector.agesic.beans.ClientCredential;
import st.ws_pge.conector.agesic.beans.RSTBean;
import st.ws_pge.conector.agesic.beans.SAMLAssertion;
import st.ws_pge.conector.agesic.exceptions.MarshalException;
import st.ws_pge.conector.agesic.exceptions.NoAssertionFoundException;
import st.ws_pge.conector.agesic.exceptions.ParserException;
import st.ws_pge.conector.agesic.exceptions.UnmarshalException;

/**
 * The SAML work of a token request: the signed assertion sent to the STS and the assertion taken
 * out of its answer.
 */
public interface AssertionManager {

	/**
	 * Builds a SAML 1.1 assertion for bean's user and signs it with the credential. The assertion
	 * is returned marshalled, so its DOM holds the signature.
	 */
	public SAMLAssertion generateSignedAssertion(RSTBean bean, ClientCredential credential) throws MarshalException;

	/**
	 * Takes the first SAML 1.1 assertion out of the STS answer.
	 */
	public SAMLAssertion getAssertionFromResponse(String response) throws ParserException, UnmarshalException, NoAssertionFoundException;
}
