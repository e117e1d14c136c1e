package com.ti.et.phoenix.license.utils;

import java.util.Locale;

/**
 * Tells which operating system the library runs on.
 */
public class PlatformManager
{
	private PlatformManager()
	{
	}

	/**
	 * @return true when the os.name property names macOS
	 */
	public static boolean isMac()
	{
		// The "" default makes a missing property read as not macOS; Locale.ROOT keeps the
		// lowercasing independent of the default locale.
		return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("mac");
	}
}
