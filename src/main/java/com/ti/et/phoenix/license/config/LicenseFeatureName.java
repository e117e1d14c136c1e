package com.ti.et.phoenix.license.config;

/**
 * Name of the products. This feature name will be validated against a server in order to know if
 * it is valid.
 * 
 * 
 */
public enum LicenseFeatureName {
	/**
	 * These strings are sent to the server and mixed into the hardware ID, so changing one changes
	 * both the product checked and existing hardware IDs.
	 */
	NSPIRE_SE_CX("TI-Nspire_CX_Student"), NSPIRE_SE_CX_CAS("TI-Nspire_CX_CAS_Student"), NSPIRE_CE_CX("TI-Nspire_CX_Premium_Teacher"), NSPIRE_CE_CX_CAS("TI-Nspire_CX_CAS_Premium_Teacher");

	/**
	 * Feature name used to set the product.
	 */
	private final String featureName;

	/**
	 * Constructor for the feature name.
	 * 
	 * @param feature Feature name to assign.
	 */
	private LicenseFeatureName(final String feature) {
		featureName = feature;
	}

	/**
	 * Return the feature name.
	 * 
	 * @return the feature name.
	 */
	public String getFeatureName() {
		return featureName;
	}
}
