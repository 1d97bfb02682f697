/*
 * Mutable holder for a store's alias, file path, password and type; nothing is checked when set.
 */
package st.ws_pge.conector.agesic.beans;

public class StoreBean {
	String alias;
	String storeFilePath;
	String storePwd;
	public String getStoreType() {
		return storeType;
	}
	public void setStoreType(String storeType) {
		this.storeType = storeType;
	}
	/**
	 * JKS applies until setStoreType replaces it; the other fields start null.
	 */
	String storeType="JKS";
	public String getAlias() {
		return alias;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public String getStoreFilePath() {
		return storeFilePath;
	}
	public void setStoreFilePath(String storeFilePath) {
		this.storeFilePath = storeFilePath;
	}
	public String getStorePwd() {
		return storePwd;
	}
	public void setStorePwd(String storePwd) {
		this.storePwd = storePwd;
	}
	
}
