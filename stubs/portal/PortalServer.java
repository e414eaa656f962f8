/*
 * Stand-in for the portal server, a sign-in service that is not part of this
 * library and can't be had here. It answers CookieProcessor's session look-up
 * from a sessions file (<sessionId>.<FIELD>=<value>) and does nothing else.
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class PortalServer
{
	/** The PORTAL_URL_DEV of portalSSO.properties */
	private static final String DEFAULT_URL = "http://localhost:8081/portal/session";

	/**
	 * Starts the stand-in on the port and path of the given portal address.
	 *
	 * @param portalURL the address that the library asks
	 * @param sessions the sessions, as <code>sessionId.FIELD=value</code>
	 * @return the running server, for the caller to stop
	 */
	public static HttpServer start(URL portalURL, final Properties sessions) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", portalURL.getPort()), 0);
		server.createContext(portalURL.getPath(), new HttpHandler()
		{
			public void handle(HttpExchange exchange) throws IOException
			{
				Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
				byte[] answer = answer(sessions, params.get("session_id")).getBytes("UTF-8");
				exchange.sendResponseHeaders(200, answer.length);
				OutputStream out = exchange.getResponseBody();
				out.write(answer);
				out.close();
			}
		});
		server.start();
		return server;
	}

	/**
	 * The session's fields as <code>FIELD=value</code> pairs joined by ':',
	 * ERROR_CODE last; an unknown or empty session gets ERROR_CODE=1.
	 */
	private static String answer(Properties sessions, String sessionId)
	{
		StringBuffer answer = new StringBuffer();
		String prefix = sessionId + ".";
		for (String name : sessions.stringPropertyNames())
		{
			if (sessionId != null && sessionId.length() > 0 && name.startsWith(prefix))
			{
				answer.append(name.substring(prefix.length()) + "=" + sessions.getProperty(name) + ":");
			}
		}
		answer.append(answer.length() > 0 ? "ERROR_CODE=0" : "ERROR_CODE=1");
		return answer.toString();
	}

	private static Map<String, String> parseQuery(String query) throws IOException
	{
		Map<String, String> params = new HashMap<String, String>();
		if (query != null)
		{
			String[] pairs = query.split("&");
			for (int i = 0; i < pairs.length; i++)
			{
				int equals = pairs[i].indexOf('=');
				if (equals > 0)
				{
					params.put(pairs[i].substring(0, equals),
							URLDecoder.decode(pairs[i].substring(equals + 1), "UTF-8"));
				}
			}
		}
		return params;
	}

	/**
	 * Loads a sessions file.
	 *
	 * @param path the file's path
	 * @return its sessions
	 */
	public static Properties loadSessions(String path) throws IOException
	{
		Properties sessions = new Properties();
		InputStream in = new FileInputStream(path);
		try
		{
			sessions.load(in);
		}
		finally
		{
			in.close();
		}
		return sessions;
	}

	/**
	 * Runs the stand-in: <code>java stubs/portal/PortalServer.java SESSIONS_FILE [PORTAL_URL]</code>
	 */
	public static void main(String[] args) throws IOException
	{
		URL url = new URL(args.length > 1 ? args[1] : DEFAULT_URL);
		start(url, loadSessions(args[0]));
		System.out.println("Portal stand-in serving " + url);
	}
}
