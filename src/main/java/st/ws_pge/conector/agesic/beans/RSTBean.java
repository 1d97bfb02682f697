/*
 * Plain mutable holder for eleven string settings. They are filled either through the full
 * constructor or one by one through the setters. Nothing is checked or given a default, so any
 * field left unset reads back as null.
 */
package st.ws_pge.conector.agesic.beans;

public class RSTBean{

	private String issuer;
	private String role;
	private String policyName;
	private String userName;
	private String service;
	private String saml10PasswdAuthMethod;
	private String saml10BearerConfirmationMethod;
	private String userAttributeName;
	private String stsUrlSsl;
	private String soapAction;
	private String saml1Property;
	
	/**
	 * Leaves every field null; callers fill the ones they need through the setters.
	 */
	public RSTBean(){
		
	}

	/**
	 * All eleven arguments are strings, so swapping two of them compiles without complaint; keep
	 * callers in this exact order. The first five go through their setters and the rest are
	 * assigned directly, which gives the same result because every setter here only stores its
	 * value.
	 */
	public RSTBean(String issuer, String role, String policyName, String userName, String service, String saml10PasswdAuthMethod, String saml10BearerConfirmationMethod, String userAttributeName, String stsUrlSsl, String soapAction, String saml1Property){
		// Although role is the second argument, setPolicyName runs before setRole. The order of
		// these calls makes no difference, since none of them reads another field.
		this.setIssuer(issuer);
		this.setPolicyName(policyName);
		this.setRole(role);
		this.setUserName(userName);
		this.setService(service);
		this.saml10PasswdAuthMethod = saml10PasswdAuthMethod;
		this.saml10BearerConfirmationMethod = saml10BearerConfirmationMethod;
		this.userAttributeName = userAttributeName;
		this.stsUrlSsl = stsUrlSsl;
		this.soapAction = soapAction;
		this.saml1Property = saml1Property;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getIssuer() {
		return issuer;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getPolicyName() {
		return policyName;
	}

	public void setPolicyName(String policyName) {
		this.policyName = policyName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getSaml10PasswdAuthMethod() {
		return saml10PasswdAuthMethod;
	}

	public void setSaml10PasswdAuthMethod(String saml10PasswdAuthMethod) {
		this.saml10PasswdAuthMethod = saml10PasswdAuthMethod;
	}

	public String getSaml10BearerConfirmationMethod() {
		return saml10BearerConfirmationMethod;
	}

	public void setSaml10BearerConfirmationMethod(
			String saml10BearerConfirmationMethod) {
		this.saml10BearerConfirmationMethod = saml10BearerConfirmationMethod;
	}

	public String getUserAttributeName() {
		return userAttributeName;
	}

	public void setUserAttributeName(String userAttributeName) {
		this.userAttributeName = userAttributeName;
	}

	public String getStsUrlSsl() {
		return stsUrlSsl;
	}

	public void setStsUrlSsl(String stsUrlSsl) {
		this.stsUrlSsl = stsUrlSsl;
	}

	public String getSoapAction() {
		return soapAction;
	}

	public void setSoapAction(String soapAction) {
		this.soapAction = soapAction;
	}

	public String getSaml1Property() {
		return saml1Property;
	}

	public void setSaml1Property(String saml1Property) {
		this.saml1Property = saml1Property;
	}
	
}
