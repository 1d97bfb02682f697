package st.ws_pge.conector.agesic.opensaml;

import org.opensaml.DefaultBootstrap;
import org.opensaml.xml.ConfigurationException;

public class OpenSamlBoostrap {

	
	private static boolean flag = false;

	/**
	 * The flag is set before DefaultBootstrap runs, so if it throws ConfigurationException, later
	 * calls do not retry.
	 */
	public static void bootstrap() throws ConfigurationException {
		if(!flag) {
			flag = true;
			DefaultBootstrap.bootstrap();
		}
	}
}
