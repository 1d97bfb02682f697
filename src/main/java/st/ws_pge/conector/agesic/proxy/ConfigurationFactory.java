/*
 * Logs each call, then instantiates the class named by CONFIGURATION_CLASS and hands the lookup to
 * it.
 */
package st.ws_pge.conector.agesic.proxy;

public class ConfigurationFactory {
	
	public ConfigurationVO getConfiguration(String url, String operacion) {
		
		ProxyLogger.log("Llamado a: " + url + " " + operacion );
		
		IProxyActionsConfiguration pac = null;
		
		try {
			// A fresh instance is made on every call; nothing is cached.
			pac = (IProxyActionsConfiguration)Class.forName(Configuration.CONFIGURATION_CLASS()).newInstance();
		}catch(Exception e){
			ProxyLogger.log(e);
		}
		
		return pac.getConfiguration(url, operacion);
		
	}
	
}
