/*
 * Drives PGEClient.requestSecurityToken against PGEServer, which StandInPGE starts for the class.
 * For both a JKS and a PKCS12 organisation store, the returned token must name the user and carry
 * the role. An empty user name must end in RequestSecurityTokenException.
 */
package st.ws_pge.conector.agesic.sts.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.ClassRule;
import org.junit.Test;
import org.opensaml.saml1.core.Assertion;
import org.opensaml.xml.util.XMLHelper;

import st.ws_pge.conector.StandInPGE;
import st.ws_pge.conector.agesic.beans.RSTBean;
import st.ws_pge.conector.agesic.beans.StoreBean;
import st.ws_pge.conector.agesic.exceptions.RequestSecurityTokenException;

public class PGEClientTest {

	@ClassRule
	public static StandInPGE standIn = new StandInPGE();

	static RSTBean bean(String userName) {
		return new RSTBean("Organisation", "role1", "urn:pge:policy", userName, "https://localhost:18443/services/getData", "urn:oasis:names:tc:SAML:1.0:am:password",
				"urn:oasis:names:tc:SAML:1.0:cm:bearer", "User", "https://localhost:18443/sts", "urn:getData",
				"http://docs.oasis-open.org/wss/oasis-wss-saml-token-profile-1.1#SAMLV1.1");
	}

	static StoreBean store(String path, String alias, String type) {
		StoreBean store = new StoreBean();
		store.setStoreFilePath(path);
		store.setStorePwd("changeit");
		store.setAlias(alias);
		// PGEClient reads the store type only for the organisation store; the SSL stores are
		// loaded with the default type.
		store.setStoreType(type);
		return store;
	}

	@Test
	public void tokenNamesUserAndRoleWithJksAndPfxStores() throws Exception {
		String[][] orgStores = { { "stubs/keys/org.jks", "JKS" }, { "stubs/keys/org.pfx", "PKCS12" } };
		for (String[] orgStore : orgStores) {
			Assertion token = new PGEClient().requestSecurityToken(bean("user1"), store(orgStore[0], "org", orgStore[1]), store("stubs/keys/ssl.jks", "ssl", "JKS"),
					store("stubs/keys/trust.jks", null, "JKS")).getAssertion();

			assertEquals("user1", token.getAttributeStatements().get(0).getSubject().getNameIdentifier().getNameIdentifier());
			assertTrue(XMLHelper.nodeToString(token.getDOM()).contains("<saml:AttributeValue>role1</saml:AttributeValue>"));
		}
	}

	@Test(expected = RequestSecurityTokenException.class)
	public void emptyUserNameIsRefused() throws Exception {
		new PGEClient().requestSecurityToken(bean(""), store("stubs/keys/org.jks", "org", "JKS"), store("stubs/keys/ssl.jks", "ssl", "JKS"), store("stubs/keys/trust.jks", null, "JKS"));
	}
}
