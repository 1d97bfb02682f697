/*
 * Reads settings from the PGEConnector bundle through one I18N instance, created at class load and
 * shared by every static method.
 */
package st.ws_pge.conector.agesic.proxy;

import com.st.util.i18n.I18N;

import java.util.ArrayList;
import java.util.Arrays;

public class Configuration {
	private static I18N resourceBundle = new I18N(
			"st.ws_pge.conector.PGEConnector");

	public static String getParameter(String paramName) {
		return resourceBundle.getString(paramName);
	}

	/**
	 * Splits on commas without trimming, so a value of a, b yields the entries a and a
	 * space-prefixed b.
	 */
	public static ArrayList<String> getArrayListParameter(String paramName) {
		return new ArrayList<String>(Arrays.asList(resourceBundle
				.getString(paramName).split(",")));
	}

	public static String PROXY_PORT() {
		return getParameter("PROXY_PORT");
	}

	public static String CONFIGURATION_CLASS() {
		return getParameter("CONFIGURATION_CLASS");
	}
}
