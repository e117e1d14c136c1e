/*
 * Authentication exception whose constructors forward unchanged to TILicenseException, so its
 * error type is always TI_ERROR.
 */
package com.ti.et.phoenix.license.exceptions;

import com.ti.et.phoenix.license.errors.ErrorCodeInterface;
import com.ti.et.phoenix.license.errors.LicenseErrorAction;

/**
 *         Defines Exceptions related to SaaS Authentication operations.
 */
public class AuthException extends TILicenseException {
    private static final long serialVersionUID = 1L;

    /**
     * Leaves error code and action null, so getErrorCode returns null for exceptions built this
     * way.
     */
    public AuthException(final String errorMessage, final Throwable cause) {
        super(errorMessage, cause);
    }

    public AuthException(final ErrorCodeInterface errorCodeInterface, final String exceptionMessage, final LicenseErrorAction errorAction) {
        super(errorCodeInterface, exceptionMessage, errorAction);
    }

    public AuthException(final ErrorCodeInterface errorCodeInterface, final String exceptionMessage, final LicenseErrorAction errorAction, final Throwable cause) {
        super(errorCodeInterface, exceptionMessage, errorAction, cause);
    }
}
