/*
 * Returns a new AssertionManagerImpl on every call; no instance is cached or shared.
 */
package st.ws_pge.conector.agesic;

import st.ws_pge.conector.agesic.opensaml.AssertionManagerImpl;

public class PGEFactory {

	public static AssertionManager getAssertionManager() {
		
		return new AssertionManagerImpl();
		
	}
	
}
