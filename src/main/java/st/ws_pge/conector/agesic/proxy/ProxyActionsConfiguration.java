/*
 * Reads every setting of one operation through Configuration.getParameter into a new
 * ConfigurationVO, using keys formed from the operation, a dot and the field name.
 */
package st.ws_pge.conector.agesic.proxy;

/**
 * Settings of an operation from the PGEConnector bundle: one key per ConfigurationVO field,
 * prefixed by the operation, for example GETDATA.URL or GETDATA.stsRole.
 */
public class ProxyActionsConfiguration implements IProxyActionsConfiguration {

	public ConfigurationVO getConfiguration(String url, String operation) {
		// For example, operation "GETDATA" reads "GETDATA.URL", "GETDATA.wsaTo" and so on. A null
		// operation gives the prefix "null." by string concatenation.
		String prefix = operation + ".";
		ConfigurationVO config = new ConfigurationVO();
		config.setURL(Configuration.getParameter(prefix + "URL"));
		config.setWsaTo(Configuration.getParameter(prefix + "wsaTo"));
		config.setWsaAction(Configuration.getParameter(prefix + "wsaAction"));
		config.setSaml1Property(Configuration.getParameter(prefix + "saml1Property"));
		config.setStsURL(Configuration.getParameter(prefix + "stsURL"));
		config.setStsIssuer(Configuration.getParameter(prefix + "stsIssuer"));
		config.setStsPolicyName(Configuration.getParameter(prefix + "stsPolicyName"));
		config.setStsUserName(Configuration.getParameter(prefix + "stsUserName"));
		config.setStsRole(Configuration.getParameter(prefix + "stsRole"));
		config.setStsService(Configuration.getParameter(prefix + "stsService"));
		config.setStsSecurityActor(Configuration.getParameter(prefix + "stsSecurityActor"));
		config.setStsKeyStoreFilePath(Configuration.getParameter(prefix + "stsKeyStoreFilePath"));
		config.setStsKeyStorePass(Configuration.getParameter(prefix + "stsKeyStorePass"));
		config.setStsKeyStoreCertAlias(Configuration.getParameter(prefix + "stsKeyStoreCertAlias"));
		config.setSslClientKeyStoreFilePath(Configuration.getParameter(prefix + "sslClientKeyStoreFilePath"));
		config.setSslClientKeyStorePass(Configuration.getParameter(prefix + "sslClientKeyStorePass"));
		config.setSslClientKeyStoreCertAlias(Configuration.getParameter(prefix + "sslClientKeyStoreCertAlias"));
		config.setSslTrustStoreFilePath(Configuration.getParameter(prefix + "sslTrustStoreFilePath"));
		config.setSslTrustStorePass(Configuration.getParameter(prefix + "sslTrustStorePass"));
		// Each call builds a new object, so callers never share one ConfigurationVO.
		return config;
	}
}
