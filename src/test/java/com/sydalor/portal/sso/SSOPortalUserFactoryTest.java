/*
 * Tests the SAML path of SSOPortalUserFactory and its refusal of bad configurations. The requests
 * are mocked and carry the assertion XML in their SAMLAssert parameter. The example configuration
 * is read from example/portalSSO.xml, relative to the working directory. The parsing test also
 * collects ERROR-level log events from LogUtil's logger, so a schema problem that is only logged
 * still fails the test.
 */
package com.sydalor.portal.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.sydalor.portal.sso.exceptions.SSOPortalException;
import com.sydalor.portal.sso.utils.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class SSOPortalUserFactoryTest
{
	/** application 0 is a cookie application, application 1 a SAML one */
	static final File EXAMPLE_CONFIG = new File("example/portalSSO.xml");

	private static HttpServletRequest samlRequest(String assertion)
	{
		// Only getParameter("SAMLAssert") is answered; passing null models a request without an
		// assertion.
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getParameter("SAMLAssert")).thenReturn(assertion);
		return request;
	}

	/** Asserts that a configuration of one application with the given attributes is refused */
	private static void assertRefused(String applicationAttributes)
	{
		// A single application makes index 0 the one under test, and the trivial assertion leaves
		// the configuration as the cause of any refusal.
		String config = "<portalSSO><application " + applicationAttributes + "/></portalSSO>";
		try
		{
			SSOPortalUserFactory.getSSOAttributes(samlRequest("<Assertion/>"),
					new ByteArrayInputStream(config.getBytes()), 0);
			// fail throws AssertionError, which the catch below doesn't swallow.
			fail("accepted " + config);
		}
		catch(SSOPortalException expected)
		{
		}
	}

	@Test
	public void samlJobReadsNestedFieldsOfTheSecondApplication() throws Exception
	{
		final List errors = new ArrayList();
		AppenderSkeleton appender = new AppenderSkeleton()
		{
			protected void append(LoggingEvent event)
			{
				// isGreaterOrEqual(ERROR) keeps ERROR and FATAL events and ignores warnings.
				if (event.getLevel().isGreaterOrEqual(Level.ERROR))
				{
					errors.add(event.getMessage());
				}
			}
			public void close() {}
			public boolean requiresLayout() { return false; }
		};
		Logger.getLogger(LogUtil.class).addAppender(appender);
		SSOAttribute[] attributes;
		try
		{
			// SCOPE is nested in ROLE, so the result should hold two top-level attributes, with
			// SCOPE as a sub-attribute of ROLE's value "admin".
			attributes = SSOPortalUserFactory.getSSOAttributes(
					samlRequest("<Assertion><USER_ID>u42</USER_ID><ROLE>admin<SCOPE>site</SCOPE></ROLE></Assertion>"),
					new FileInputStream(EXAMPLE_CONFIG), 1);
		}
		finally
		{
			// Removed in finally so that a throwing call doesn't leave the appender on the shared
			// logger for later tests.
			Logger.getLogger(LogUtil.class).removeAppender(appender);
		}
		// Comparing with an empty list prints any captured messages when it fails.
		assertEquals("schema errors", new ArrayList(), errors);
		assertEquals(2, attributes.length);
		assertEquals("USER_ID", attributes[0].getTagName());
		assertEquals("u42", attributes[0].getTagValue().getValue());
		assertEquals("ROLE", attributes[1].getTagName());
		TagValue role = attributes[1].getTagValue();
		assertEquals("admin", role.getValue());
		SSOAttribute[] scope = role.getSubSSOAttributes();
		assertEquals(1, scope.length);
		assertEquals("SCOPE", scope[0].getTagName());
		assertEquals("site", scope[0].getTagValue().getValue());

		//a field holding only a sub-field keeps the sub-field under an empty value
		role = SSOPortalUserFactory.getSSOAttributes(
				samlRequest("<Assertion><ROLE><SCOPE>site</SCOPE></ROLE></Assertion>"),
				new FileInputStream(EXAMPLE_CONFIG), 1)[1].getTagValue();
		// The value is null, not an empty string.
		assertEquals(null, role.getValue());
		assertEquals("site", role.getSubSSOAttributes()[0].getTagValue().getValue());
	}

	@Test(expected = SSOPortalException.class)
	public void samlRequestWithoutAssertionIsRefused() throws Exception
	{
		// samlRequest(null) makes getParameter return null.
		SSOPortalUserFactory.getSSOAttributes(samlRequest(null), new FileInputStream(EXAMPLE_CONFIG), 1);
	}

	@Test
	public void configurationErrorsAreRefused() throws Exception
	{
		assertRefused("ssoType=\"LDAP\" applicationName=\"a\" environment=\"dev\" sessionKey=\"k\"");
		// This differs from the first configuration in its ssoType and in lacking a sessionKey.
		assertRefused("ssoType=\"SAML\" applicationName=\"a\" environment=\"dev\"");
		try
		{
			// The File overload must wrap the FileNotFoundException as the cause of its
			// SSOPortalException.
			SSOPortalUserFactory.getSSOAttributes(samlRequest("<Assertion/>"), new File("missing.xml"));
			fail("read a missing file");
		}
		catch(SSOPortalException expected)
		{
			assertTrue(expected.getCause() instanceof FileNotFoundException);
		}
	}
}
