package st.ws_pge.conector.agesic.opensaml;

import org.opensaml.DefaultBootstrap;
import org.opensaml.xml.ConfigurationException;

public class OpenSamlBoostrap {

	
	private static boolean bootstrapped = false;

	/**
	 * The flag is set once DefaultBootstrap has run, so if it throws ConfigurationException, the
	 * next call retries. Calls wait for a bootstrap under way.
	 */
	public static synchronized void bootstrap() throws ConfigurationException {
		if(!bootstrapped) {
			DefaultBootstrap.bootstrap();
			bootstrapped = true;
		}
	}
}
