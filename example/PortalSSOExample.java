import com.sydalor.portal.sso.SSOAttribute;
import com.sydalor.portal.sso.SSOPortalUserFactory;
import com.sydalor.portal.sso.TagValue;
import com.sydalor.portal.sso.exceptions.SSOPortalException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * A web application's servlet that asks the library who the portal's
 * signed-in user is, run in embedded Jetty.
 */
public class PortalSSOExample extends HttpServlet
{
	private final File configFile;
	private final int applicationIndex;

	/**
	 * @param configFile the Portal SSO XML file
	 * @param applicationIndex index of its application element to use
	 */
	public PortalSSOExample(File configFile, int applicationIndex)
	{
		this.configFile = configFile;
		this.applicationIndex = applicationIndex;
	}

	/**
	 * Writes the user's attributes as text, <code>TAGNAME=value</code> a line,
	 * or answers 401 when the library refuses the request.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws IOException
	{
		response.setContentType("text/plain");
		// The file is opened again on every request and closed in the finally block, even when the
		// library throws. A missing file throws here, before the try, so it reaches the container
		// as an IOException rather than as a 401.
		InputStream config = new FileInputStream(configFile);
		try
		{
			SSOAttribute[] attributes = SSOPortalUserFactory.getSSOAttributes(request, config, applicationIndex);
			write(response.getWriter(), attributes, "");
		}
		catch(SSOPortalException spe)
		{
			// The status is set before anything is written, while the response can still change
			// it.
			response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			response.getWriter().println(spe.getMessage());
		}
		finally
		{
			config.close();
		}
	}

	/**
	 * Prints each value, then that value's sub-attributes two spaces further in. For example,
	 * ROLE=admin is followed by "  SCOPE=site".
	 */
	private void write(PrintWriter out, SSOAttribute[] attributes, String indent)
	{
		for (int i = 0; i < attributes.length; i++)
		{
			TagValue[] values = attributes[i].getAllTagValues();
			if (values == null)
			{
				// An attribute without values is still listed, with nothing after the '='.
				out.println(indent + attributes[i].getTagName() + "=");
				continue;
			}
			for (int v = 0; v < values.length; v++)
			{
				out.println(indent + attributes[i].getTagName() + "=" + values[v].getValue());
				write(out, values[v].getSubSSOAttributes(), indent + "  ");
			}
		}
	}

	/**
	 * Serves the example on port 8080: <code>PortalSSOExample CONFIG_FILE APPLICATION_INDEX</code>
	 */
	public static void main(String[] args) throws Exception
	{
		BasicConfigurator.configure();
		// Only warnings and errors from the library and Jetty are printed.
		Logger.getRootLogger().setLevel(Level.WARN);
		Server server = new Server(8080);
		ServletContextHandler context = new ServletContextHandler();
		// args[0] is the configuration path and args[1] the index of the application element. A
		// non-numeric index throws NumberFormatException before the server starts.
		context.addServlet(new ServletHolder(
				new PortalSSOExample(new File(args[0]), Integer.parseInt(args[1]))), "/");
		server.setHandler(context);
		server.start();
		// Blocks main until the server stops.
		server.join();
	}
}
