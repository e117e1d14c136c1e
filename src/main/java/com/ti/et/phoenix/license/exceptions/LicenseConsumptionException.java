/*
 * Consumption exception that forwards to TILicenseException, with one extra constructor that tags
 * the error as an entitlement error.
 */
package com.ti.et.phoenix.license.exceptions;

import com.ti.et.phoenix.license.errors.ErrorCodeInterface;
import com.ti.et.phoenix.license.errors.LicenseErrorAction;

public class LicenseConsumptionException extends TILicenseException {
    private static final long serialVersionUID = 1L;

    public LicenseConsumptionException(final String errorMessage, final Throwable cause) {
        super(errorMessage, cause);
    }

    public LicenseConsumptionException(final ErrorCodeInterface errorCodeInterface, final String exceptionMessage, final LicenseErrorAction errorAction) {
        super(errorCodeInterface, exceptionMessage, errorAction);
    }

    public LicenseConsumptionException(final ErrorCodeInterface errorCodeInterface, final String exceptionMessage, final LicenseErrorAction errorAction,
                                       final Throwable cause) {
        super(errorCodeInterface, exceptionMessage, errorAction, cause);
    }

    /**
     * The name is resolved through EntitlementErrorCode, so "licenseQuotaExceeded" gives code V203
     * and any unknown name gives V999. Unlike the other constructors here, this sets the error
     * type to ENTITLEMENT_ERROR rather than TI_ERROR.
     */
    public LicenseConsumptionException(final String errorCodeName, final String exceptionMessage, final LicenseErrorAction errorAction) {
        super(errorCodeName, exceptionMessage, errorAction, LicenseErrorType.ENTITLEMENT_ERROR);
    }
}
