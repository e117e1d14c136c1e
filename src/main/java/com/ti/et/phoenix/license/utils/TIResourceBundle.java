package com.ti.et.phoenix.license.utils;

import java.util.ResourceBundle;

/**
 * Gives the localized texts of a resource bundle.
 */
public class TIResourceBundle
{
	private final ResourceBundle bundle;

	public TIResourceBundle(ResourceBundle bundle)
	{
		this.bundle = bundle;
	}

	/**
	 * @param key text key
	 * @return the text for the key
	 * @throws java.util.MissingResourceException when the key is not in the bundle
	 */
	public String getString(String key)
	{
		// No fallback text: a missing key throws, never returns null.
		return bundle.getString(key);
	}
}
