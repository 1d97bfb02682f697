/*
 * Static facade over a single FileLogger built when the class loads. It is configured with the
 * LOG_PGE_PROXY prefix, the .log suffix, Daily periodicity, and the directory and time-display
 * settings from Parameters.
 */
package st.ws_pge.conector.agesic.proxy;

import com.dogma.Parameters;
import com.st.util.logger.FileLogger;

import java.util.HashMap;
import java.util.Map;

public class ProxyLogger {

	private static final String LOG_PREFIX = "LOG_PGE_PROXY";
	private static final String LOG_SUFFIX = ".log";
	private static final String LOG_PERIODICITY = "Daily";
	
	private static FileLogger log = getLogger(); 
	    
    private ProxyLogger() {}
    
    private static FileLogger getLogger(){
        Map<String, String> map = new HashMap<String, String>();
        map.put("directory",Parameters.LOG_DIRECTORY);
        map.put("displayTime",Parameters.LOG_SHOW_TIME);
		
		map.put("prefix",LOG_PREFIX);
		map.put("suffix",LOG_SUFFIX);
		map.put("periodicity",LOG_PERIODICITY);
		return new FileLogger(true, map);
	 }

    public static void log(String message, Throwable e) {
        log.log(message, e);
    }

    public static void log(String message) {
        log.log(message);
    }

    /**
     * Uses the throwable's own message as the log text, which can be null for exceptions built
     * without one.
     */
    public static void log(Throwable e) {
        log.log(e.getMessage(), e);
    }
	
}
