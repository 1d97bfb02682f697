package st.ws_pge.conector.agesic.proxy;

import java.net.InetAddress;
import java.net.ServerSocket;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * 
 * This class can act as a listener but also is used to start a proxy server that manages 
 * all PGE connections 
 *
 * 
 */
public class ProxyMultiThread extends Thread implements ServletContextListener {

	/**
	 * One shared instance. The listener object the container creates only starts this one, so run
	 * executes on it.
	 */
	private static ProxyMultiThread proxyMultiThread = new ProxyMultiThread();

	private volatile ServerSocket server;

	private static void init() {
		proxyMultiThread.start();
	}
	
	public void run() {

		try {

			int localport = Integer.parseInt(Configuration.PROXY_PORT());

			ProxyLogger.log("Starting proxy on port " + localport);

			// Allows a backlog of 50 pending connections and binds to loopback only, so only local
			// processes can connect.
			server = new ServerSocket(localport, 50, InetAddress.getLoopbackAddress());

			// Accept errors are logged and the loop keeps going until contextDestroyed closes the
			// socket. A failure to open it ends run.
			while (!server.isClosed()) {
				try {

					// creates a thread proxy for each new connection
					new ThreadProxy(server.accept());

				} catch (Exception e) {					
					
					ProxyLogger.log(e);
				}
			}
		} catch (Exception e) {
		
			ProxyLogger.log(e);
		}

	}

	public void contextDestroyed(ServletContextEvent event) {
		try {
			if (proxyMultiThread.server != null) {
				proxyMultiThread.server.close();
				// the port is free once the accept under way has ended
				proxyMultiThread.join();
			}
		} catch (Exception e) {
			ProxyLogger.log(e);
		}
		// A new thread for the next contextInitialized, as a thread starts only once.
		proxyMultiThread = new ProxyMultiThread();
	}

	public void contextInitialized(ServletContextEvent event) {
		init();
	}

}
