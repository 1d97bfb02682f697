/*
 * Loaded by name in ConfigurationFactory; maps a URL and operation to settings.
 */
package st.ws_pge.conector.agesic.proxy;

public interface IProxyActionsConfiguration {
	
	public ConfigurationVO getConfiguration(String url, String operation);
	
}
