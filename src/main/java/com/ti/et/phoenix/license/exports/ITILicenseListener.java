package com.ti.et.phoenix.license.exports;

import com.ti.et.phoenix.license.errors.TILicenseError;

/**
 * Callback for license checks. The boolean overload gives a plain result, and the error overload
 * carries details when the license is invalid.
 */
public interface ITILicenseListener {

	/**
	 * Notifies the application that the current license is valid (true) or invalid (false)
	 * 
	 * @param isLicenseValid	true when the license is valid, false in any other case
	 */
	public void validateLicenseResult(boolean isLicenseValid);

	/**
	 * Notifies the application that the current license is invalid with valid error to provide additional details
	 * 
	 * @param error	TILicenseError with specific details for the invalid license 
	 */
	public void validateLicenseResult(TILicenseError error);
	
}
