package com.sydalor.portal.sso.utils;

import org.apache.log4j.Logger;

/**
 * Static facade over one log4j logger; every call is written under the LogUtil category, whatever
 * class calls it.
 */
public class LogUtil {

	/**
	 * Because this logger is shared, the level set for LogUtil in the log4j configuration controls
	 * all output here.
	 */
	private static Logger log = Logger.getLogger(LogUtil.class);
	private static final String source = "$Source: /opt/svn/cvs-import/src/master/portalSSO/src/com/sydalor/portal/sso/utils/LogUtil.java,v $";
	private static final String version = "$Revision: 1.3 $";
	private static final String state = "$State: Exp $";
	private static final String author = "$Author: user01 $";
	private static final String theDate = "$Date: 2009-05-15 20:07:51 $";

	/**
	 * @param message
	 *            the message to be written in the log.
	 */
	public static void logError(Object message) {
		log.error(message);
	}

	/**
	 * @param message
	 *            the message to be written in the log.
	 */
	public static void logError(Throwable message) {
		// A Throwable passed alone is the log message: log4j 1.x prints its toString but no stack
		// trace. The two-argument overload prints the trace.
		log.error(message);
	}

	/**
	 * @param message
	 *            the message to be written in the log.
	 * @param throwable
	 *            the exception to be logged
	 */
	public static void logError(Object message, Throwable throwable) {
		log.error(message, throwable);
	}

	/**
	 * @param message
	 *            the message to be written in the log.
	 */
	public static void logWarning(Object message) {
		log.warn(message);
	}

	/**
	 * @param message
	 *            the message to be written in the log.
	 * @param throwable
	 *            the exception to be logged
	 */
	public static void logWarning(Object message, Throwable throwable) {
		log.warn(message, throwable);
	}

	/**
	 * @param error
	 *            the exception to be logged.
	 */
	public static void logWarning(Throwable error) {
		log.warn(error);
	}

	/**
	 * @param message
	 *            the message to be written in the log.
	 * @param c
	 *            the class in which the log statement is being set.
	 */
	public static void logInfo(Object message, Class c) {
		// The guard skips building the buffer when INFO is off. In that case a null class is never
		// read.
		if (log.isInfoEnabled()) {
			StringBuffer sb = new StringBuffer();
			// Output looks like "[com.example.Foo ]text": a space comes before the bracket and
			// none after it.
			sb.append("[");
			// A null class throws NullPointerException here, but only when the level is enabled.
			sb.append(c.getName());
			sb.append(" ]");
			sb.append(message);

			log.info(sb);
		}
	}

	/**
	 * @param message
	 *            the message to be written in the log.
	 */
	public static void logInfo(Object message) {
		if (log.isInfoEnabled()) { log.info(message); }
	}

	/**
	 * @param message
	 *            the message to be written in the log.
	 * @param throwable
	 *            the exception to be logged.
	 */
	public static void logInfo(Object message, Throwable throwable) {
		if (log.isInfoEnabled()) { log.info(message, throwable); }
	}

	/**
	 * @param error
	 *            the exception to be logged.
	 */
	public static void logInfo(Throwable error) {
		if (log.isInfoEnabled()) { log.info(error); }
	}

	/**
	 * @param message
	 *            the message to be written in the log.
	 */
	public static void logDebug(Object message) {
		if (log.isDebugEnabled()) {
			log.debug(message);
		}
	}

	/**
	 * @param error
	 *            the exception to be logged.
	 */
	public static void logDebug(Throwable error) {
		if (log.isDebugEnabled()) { log.debug(error); }
	}

	/**
	 * @param message
	 *            the message to be written in the log.
	 */
	public static void logDebug(Object message, Throwable throwable) {
		if (log.isDebugEnabled()) { log.debug(message, throwable); }
	}

	/**
	 * @param message
	 *            the message to be written in the log.
	 * @param c
	 *            the class in which the log statement is being set.
	 */
	public static void logDebug(Object message, Class c) {
		// Same prefix format and null-class rule as the INFO variant.
		if (log.isDebugEnabled()) {
			StringBuffer sb = new StringBuffer();
			sb.append("[");
			sb.append(c.getName());
			sb.append(" ]");
			sb.append(message);

			log.debug(sb);
		}
	}

	/**
	 * Set by the log4j configuration. Indicates if log4j has debugging
	 * enabled.
	 */
	public static boolean isDebugEnabled() {
		return log.isDebugEnabled();
	}
}
