/*
 * OAuth exception accepting either a LicenseErrorCode constant or a name string, each forwarded to
 * TILicenseException with type TI_ERROR.
 */
package com.ti.et.phoenix.license.exceptions;

import com.ti.et.phoenix.license.errors.LicenseErrorAction;
import com.ti.et.phoenix.license.errors.LicenseErrorCode;

/**
 * Defines Exceptions related to SaaS operations.
 */
public class OAuthException extends TILicenseException {
    private static final long serialVersionUID = 1L;

    public OAuthException(final String errorMessage, final Throwable cause) {
        super(errorMessage, cause);
    }

    /**
     * The name is looked up in the entitlement table, not in LicenseErrorCode, so a name such as
     * "TI_RefreshError" falls to the default entry with code V999.
     */
    public OAuthException(final String errorCodeName, final String exceptionMessage, final LicenseErrorAction errorAction) {
        super(errorCodeName, exceptionMessage, errorAction);
    }

    public OAuthException(final LicenseErrorCode licenseErrorCode, final String exceptionMessage, final LicenseErrorAction errorAction) {
        super(licenseErrorCode, exceptionMessage, errorAction);
    }

    public OAuthException(final LicenseErrorCode licenseErrorCode, final String exceptionMessage, final LicenseErrorAction errorAction, final Throwable cause) {
        super(licenseErrorCode, exceptionMessage, errorAction, cause);
    }
}
