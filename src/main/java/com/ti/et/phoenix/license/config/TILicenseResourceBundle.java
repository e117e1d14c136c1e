package com.ti.et.phoenix.license.config;

import com.ti.et.phoenix.license.utils.TIResourceBundle;

import java.util.ResourceBundle;

/**
 * This class is used by message localizers to get messages based on Locale.
 * 
 */
public class TILicenseResourceBundle {

	// ----------------------------------------------------------
	// VARIABLE(S)
	// ----------------------------------------------------------

	/**
	 * Resource Bundle to get localized text strings
	 */
	public final static TIResourceBundle BUNDLE = new TIResourceBundle(ResourceBundle.getBundle("com.ti.et.phoenix.license.config.strings"));
}
