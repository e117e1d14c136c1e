/*
 * Release exception whose constructors forward unchanged to TILicenseException, always with type
 * TI_ERROR.
 */
package com.ti.et.phoenix.license.exceptions;

import com.ti.et.phoenix.license.errors.ErrorCodeInterface;
import com.ti.et.phoenix.license.errors.LicenseErrorAction;

/**
 *         Defines Exceptions related to SaaS Access Token/Fingerprint
 *         Lease release operations.
 */
public class ReleaseException extends TILicenseException {
    private static final long serialVersionUID = 1L;

    /**
     * Leaves error code and action null; only the message and cause are set.
     */
    public ReleaseException(final String errorMessage, final Throwable cause) {
        super(errorMessage, cause);
    }

    public ReleaseException(final ErrorCodeInterface errorCodeInterface, final String exceptionMessage, final LicenseErrorAction errorAction) {
        super(errorCodeInterface, exceptionMessage, errorAction);
    }

    public ReleaseException(final ErrorCodeInterface errorCodeInterface, final String exceptionMessage, final LicenseErrorAction errorAction, final Throwable cause) {
        super(errorCodeInterface, exceptionMessage, errorAction, cause);
    }
}
