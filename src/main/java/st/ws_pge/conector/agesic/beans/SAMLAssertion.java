package st.ws_pge.conector.agesic.beans;

import org.opensaml.saml1.core.Assertion;

/**
 * Holds one OpenSAML SAML 1.1 assertion, which stays null until setAssertion is called.
 */
public class SAMLAssertion {

	Assertion assertion;

	public Assertion getAssertion() {
		return assertion;
	}

	public void setAssertion(Assertion assertion) {
		this.assertion = assertion;
	}
}
