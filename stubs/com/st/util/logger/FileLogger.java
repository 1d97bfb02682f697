package com.st.util.logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Stand-in for the host BPM program's FileLogger, which is not served anywhere. Each message is
 * appended to directory/prefix + day + suffix, a new file each day, with the time when displayTime
 * is "true" and the throwable's stack trace when there is one.
 */
public class FileLogger {

	private boolean enabled;
	private Map<String, String> settings;

	public FileLogger(boolean enabled, Map<String, String> settings) {
		this.enabled = enabled;
		this.settings = settings;
	}

	public void log(String message) {
		log(message, null);
	}

	public synchronized void log(String message, Throwable e) {
		if (!enabled) {
			return;
		}
		Date now = new Date();
		String day = new SimpleDateFormat("yyyyMMdd").format(now);
		File file = new File(settings.get("directory"), settings.get("prefix") + day + settings.get("suffix"));
		PrintWriter out = null;
		try {
			out = new PrintWriter(new FileWriter(file, true));
			if ("true".equals(settings.get("displayTime"))) {
				out.print(new SimpleDateFormat("HH:mm:ss.SSS ").format(now));
			}
			out.println(message);
			if (e != null) {
				e.printStackTrace(out);
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}
}
