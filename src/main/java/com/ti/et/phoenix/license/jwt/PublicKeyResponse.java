/*
 * Fills PKData from the key fields kty, e, kid and n, read either from parsed JSON or from stored
 * properties, and checks that the result describes an RSA key. When read from JSON, missing fields
 * become empty strings rather than null.
 */
package com.ti.et.phoenix.license.jwt;

import com.ti.et.phoenix.license.json.TIJsonObject;
import com.ti.et.phoenix.license.model.PKData;
import com.ti.et.phoenix.license.storage.LicensePropertiesObject;

public class PublicKeyResponse extends PKData{

	private static final String EXPECTED_KTY = "RSA";
	
	public PublicKeyResponse(TIJsonObject info) {
		super.setKty(info.getJsonStringValueByKey("kty"));
		super.setExponent(info.getJsonStringValueByKey("e"));
		super.setKid(info.getJsonStringValueByKey("kid"));
		super.setModulus(info.getJsonStringValueByKey("n"));
	}

	public PublicKeyResponse(LicensePropertiesObject info) {
		super.setKty(info.getPropertyStringValueByKey("kty"));
		super.setExponent(info.getPropertyStringValueByKey("e"));
		super.setKid(info.getPropertyStringValueByKey("kid"));
		super.setModulus(info.getPropertyStringValueByKey("n"));
	}
	
	/**
	 * Valid only when both e and n are non-empty and kty is exactly "RSA"; the match is
	 * case-sensitive.
	 */
	public boolean validatePK() {
		return !super.getExponent().isEmpty() && !super.getModulus().isEmpty() && EXPECTED_KTY.equals(super.getKty());
	}

}
