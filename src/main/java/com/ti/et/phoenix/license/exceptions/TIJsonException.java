/*
 * JSON parsing exception that accepts only LicenseErrorCode constants as codes and forwards them
 * to TILicenseException with type TI_ERROR.
 */
package com.ti.et.phoenix.license.exceptions;

import com.ti.et.phoenix.license.errors.LicenseErrorAction;
import com.ti.et.phoenix.license.errors.LicenseErrorCode;

/**
 *         Defines Exceptions related to SaaS Json Parsing operations.
 */
public class TIJsonException extends TILicenseException {
    private static final long serialVersionUID = 1L;

    public TIJsonException(final String errorMessage, final Throwable cause) {
        super(errorMessage, cause);
    }

    /**
     * Sets the code and cause but leaves the action null.
     */
    public TIJsonException(final LicenseErrorCode code, final String exceptionMessage, final Throwable cause) {
        super(code, exceptionMessage, cause);
    }
    
    public TIJsonException(final LicenseErrorCode code, final String exceptionMessage, final LicenseErrorAction errorAction) {
        super(code, exceptionMessage, errorAction);
    }

    public TIJsonException(final LicenseErrorCode code, final String exceptionMessage, final LicenseErrorAction errorAction, final Throwable cause) {
        super(code, exceptionMessage, errorAction, cause);
    }
}
