/*
 * REST exception offering the widest set of constructors, where both the action and the cause are
 * optional and the code is given either as an ErrorCodeInterface or as a name.
 */
package com.ti.et.phoenix.license.exceptions;

import com.ti.et.phoenix.license.errors.ErrorCodeInterface;
import com.ti.et.phoenix.license.errors.LicenseErrorAction;

/**
 *         Defines Exceptions related to SaaS Rest operations.
 */
public class RestException extends TILicenseException {
    private static final long serialVersionUID = 1L;

    public RestException(final String errorMessage, final Throwable cause) {
        super(errorMessage, cause);
    }

    /**
     * No action is given here, so getErrorAction returns null unless setErrorAction is called
     * later.
     */
    public RestException(final ErrorCodeInterface errorCodeInterface, final String exceptionMessage) {
        super(errorCodeInterface, exceptionMessage);
    }

    public RestException(final ErrorCodeInterface errorCodeInterface, final String exceptionMessage, final Throwable cause) {
        super(errorCodeInterface, exceptionMessage, cause);
    }

    public RestException(final ErrorCodeInterface errorCodeInterface, final String exceptionMessage, final LicenseErrorAction errorAction) {
        super(errorCodeInterface, exceptionMessage, errorAction);
    }

    public RestException(final ErrorCodeInterface errorCodeInterface, final String exceptionMessage, final LicenseErrorAction errorAction, final Throwable cause) {
        super(errorCodeInterface, exceptionMessage, errorAction, cause);
    }

    /**
     * The name resolves through EntitlementErrorCode: "notAuthorized" gives code V202 with message
     * key SAAS01, and an unknown name gives V999 with SAAS08.
     */
    public RestException(final String errorCodeName, final String exceptionMessage) {
        super(errorCodeName, exceptionMessage);
    }

    public RestException(final String errorCodeName, final String exceptionMessage, final LicenseErrorAction errorAction) {
        super(errorCodeName, exceptionMessage, errorAction);
    }
}
