package com.dogma;

/**
 * Stand-in for the host BPM program's Parameters class, which is not served anywhere. It gives
 * only the values that the connector reads: the log folder (system property log.directory, else
 * java.io.tmpdir) and whether log lines carry the time.
 */
public class Parameters {

	public static String LOG_DIRECTORY = System.getProperty("log.directory", System.getProperty("java.io.tmpdir"));

	public static String LOG_SHOW_TIME = "true";
}
