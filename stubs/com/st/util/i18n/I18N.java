package com.st.util.i18n;

import java.util.ResourceBundle;

/**
 * Stand-in for the host BPM program's I18N class, which is not served anywhere: it reads the named
 * ResourceBundle.
 */
public class I18N {

	private ResourceBundle bundle;

	public I18N(String bundleName) {
		bundle = ResourceBundle.getBundle(bundleName);
	}

	public String getString(String key) {
		return bundle.getString(key);
	}
}
