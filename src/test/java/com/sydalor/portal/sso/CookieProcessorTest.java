/*
 * Tests the cookie path of SSOPortalUserFactory against a local HTTP server, started once for the
 * class on the port and path of PORTAL_URL_DEV, that answers session look-ups from the sessions
 * file. Each test sends a mocked request that carries a session cookie.
 */
package com.sydalor.portal.sso;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.sun.net.httpserver.HttpServer;
import com.sydalor.portal.sso.exceptions.SSOPortalException;
import com.sydalor.portal.sso.utils.SSOPortalProperties;

import java.net.URL;
import java.util.Properties;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import portal.PortalServer;

public class CookieProcessorTest
{
	private static Properties sessions;
	private static HttpServer portal;

	@BeforeClass
	public static void startPortal() throws Exception
	{
		// Kept static so the tests can compare the returned values with the file's entries.
		sessions = PortalServer.loadSessions("stubs/portal/sessions.properties");
		portal = PortalServer.start(new URL(SSOPortalProperties.getSSOPortalProperty("PORTAL_URL_DEV")), sessions);
	}

	@AfterClass
	public static void stopPortal()
	{
		// A delay of 0 stops the server at once, without waiting for open exchanges.
		portal.stop(0);
	}

	private static SSOAttribute[] attributesFor(String sessionId) throws Exception
	{
		HttpServletRequest request = mock(HttpServletRequest.class);
		// The unrelated cookie comes first, so the factory must find the session cookie by its
		// name, not by its position.
		when(request.getCookies()).thenReturn(new Cookie[] {
				new Cookie("OTHER", "x"),
				new Cookie(SSOPortalProperties.getSSOPortalProperty("COOKIE_SESSION_ID_PARAMETER"), sessionId) });
		return SSOPortalUserFactory.getSSOAttributes(request, SSOPortalUserFactoryTest.EXAMPLE_CONFIG);
	}

	@Test
	public void cookieJobReturnsTheSessionsUser() throws Exception
	{
		SSOAttribute[] attributes = attributesFor("s2");
		String[] names = SSOAttribute.getAllCookieSSOFieldNames();
		// The loop indexes attributes by the names' positions, so the names must come back in the
		// order of getAllCookieSSOFieldNames.
		assertEquals(6, attributes.length);
		for (int i = 0; i < names.length; i++)
		{
			assertEquals(names[i], attributes[i].getTagName());
			// Expected values are the file's "s2.<FIELD>" entries.
			assertEquals(sessions.getProperty("s2." + names[i]), attributes[i].getTagValue().getValue());
		}
	}

	@Test(expected = SSOPortalException.class)
	public void unknownSessionIsRefused() throws Exception
	{
		// A session with no entries in the file gets ERROR_CODE=1 from the server, which must
		// surface as SSOPortalException.
		attributesFor("nobody");
	}
}
