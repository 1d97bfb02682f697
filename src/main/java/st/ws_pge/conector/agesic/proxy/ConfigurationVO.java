/*
 * Mutable value object with nineteen string settings for one outgoing call: the target URL, the
 * WS-Addressing To and Action, a SAML1 property, the STS endpoint and request fields, and paths,
 * passwords and aliases for three stores. ThreadProxy reads every field through the getters and
 * passes them positionally to WebServiceExtentionsClass.CallService, so any field added here must
 * also be threaded through that call in the right position. No field has a default or a check, so
 * unset fields read back as null.
 */
package st.ws_pge.conector.agesic.proxy;

/**
 * 
 * This class contains the configuration values for a request
 *
 */
public class ConfigurationVO {

	private String URL;
	private String wsaTo;
	private String wsaAction;
	private String saml1Property;
	private String stsURL;
	private String stsIssuer;
	private String stsPolicyName;
	private String stsUserName;
	/**
	 * ThreadProxy passes stsRole before stsUserName, the reverse of the field order here; keep
	 * that in mind when matching values to CallService parameters.
	 */
	private String stsRole;
	private String stsService;
	private String stsSecurityActor;
	/**
	 * STS keystore settings: file path, password and the alias of the certificate to use from it.
	 */
	private String stsKeyStoreFilePath;
	private String stsKeyStorePass;
	private String stsKeyStoreCertAlias;
	/**
	 * The SSL client keystore and the SSL trust store are separate from the STS keystore above.
	 * Each has its own path and password, and only the two keystores carry an alias.
	 */
	private String sslClientKeyStoreFilePath;
	private String sslClientKeyStorePass;
	private String sslClientKeyStoreCertAlias;
	private String sslTrustStoreFilePath;
	private String sslTrustStorePass;
	
	
	public String getURL() {
		return URL;
	}
	public String getWsaTo() {
		return wsaTo;
	}
	public String getWsaAction() {
		return wsaAction;
	}
	public String getSaml1Property() {
		return saml1Property;
	}
	public String getStsURL() {
		return stsURL;
	}
	public String getStsIssuer() {
		return stsIssuer;
	}
	public String getStsPolicyName() {
		return stsPolicyName;
	}
	public String getStsUserName() {
		return stsUserName;
	}
	public String getStsRole() {
		return stsRole;
	}
	public String getStsService() {
		return stsService;
	}
	public String getStsSecurityActor() {
		return stsSecurityActor;
	}
	public String getStsKeyStoreFilePath() {
		return stsKeyStoreFilePath;
	}
	public String getStsKeyStorePass() {
		return stsKeyStorePass;
	}
	public String getStsKeyStoreCertAlias() {
		return stsKeyStoreCertAlias;
	}
	public String getSslClientKeyStoreFilePath() {
		return sslClientKeyStoreFilePath;
	}
	public String getSslClientKeyStorePass() {
		return sslClientKeyStorePass;
	}
	public String getSslClientKeyStoreCertAlias() {
		return sslClientKeyStoreCertAlias;
	}
	public String getSslTrustStoreFilePath() {
		return sslTrustStoreFilePath;
	}
	public String getSslTrustStorePass() {
		return sslTrustStorePass;
	}
	/**
	 * The parameter is spelled uRL, so the bare assignment targets the field without needing this.
	 */
	public void setURL(String uRL) {
		URL = uRL;
	}
	public void setWsaTo(String wsaTo) {
		this.wsaTo = wsaTo;
	}
	public void setWsaAction(String wsaAction) {
		this.wsaAction = wsaAction;
	}
	public void setSaml1Property(String saml1Property) {
		this.saml1Property = saml1Property;
	}
	public void setStsURL(String stsURL) {
		this.stsURL = stsURL;
	}
	public void setStsIssuer(String stsIssuer) {
		this.stsIssuer = stsIssuer;
	}
	public void setStsPolicyName(String stsPolicyName) {
		this.stsPolicyName = stsPolicyName;
	}
	public void setStsUserName(String stsUserName) {
		this.stsUserName = stsUserName;
	}
	public void setStsRole(String stsRole) {
		this.stsRole = stsRole;
	}
	public void setStsService(String stsService) {
		this.stsService = stsService;
	}
	public void setStsSecurityActor(String stsSecurityActor) {
		this.stsSecurityActor = stsSecurityActor;
	}
	public void setStsKeyStoreFilePath(String stsKeyStoreFilePath) {
		this.stsKeyStoreFilePath = stsKeyStoreFilePath;
	}
	public void setStsKeyStorePass(String stsKeyStorePass) {
		this.stsKeyStorePass = stsKeyStorePass;
	}
	public void setStsKeyStoreCertAlias(String stsKeyStoreCertAlias) {
		this.stsKeyStoreCertAlias = stsKeyStoreCertAlias;
	}
	public void setSslClientKeyStoreFilePath(String sslClientKeyStoreFilePath) {
		this.sslClientKeyStoreFilePath = sslClientKeyStoreFilePath;
	}
	public void setSslClientKeyStorePass(String sslClientKeyStorePass) {
		this.sslClientKeyStorePass = sslClientKeyStorePass;
	}
	public void setSslClientKeyStoreCertAlias(String sslClientKeyStoreCertAlias) {
		this.sslClientKeyStoreCertAlias = sslClientKeyStoreCertAlias;
	}
	public void setSslTrustStoreFilePath(String sslTrustStoreFilePath) {
		this.sslTrustStoreFilePath = sslTrustStoreFilePath;
	}
	public void setSslTrustStorePass(String sslTrustStorePass) {
		this.sslTrustStorePass = sslTrustStorePass;
	}
	
	
	
}
