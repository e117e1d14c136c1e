/*
 * Carries a license failure as a checked exception with an optional error code, a copy of the
 * message, an optional follow-up action and a fixed category. Constructors taking an
 * ErrorCodeInterface store it as given. Those taking a name string wrap it in a new
 * EntitlementErrorCode, so unknown names resolve to the default entry. Every constructor sets the
 * category to TI_ERROR except the one that receives it as an argument. Setters allow the code,
 * message and action to be replaced later, but the category is final.
 */
package com.ti.et.phoenix.license.exceptions;

import com.ti.et.phoenix.license.errors.EntitlementErrorCode;
import com.ti.et.phoenix.license.errors.ErrorCodeInterface;
import com.ti.et.phoenix.license.errors.LicenseErrorAction;

/**
 *         Base exception for SaaS license operations.
 */
public class TILicenseException extends Exception {
    private static final long serialVersionUID = 1L;
    /**
     * Marked transient, so it is skipped during serialization and reads as null on a deserialized
     * copy.
     */
    private transient ErrorCodeInterface errorCode;
    /**
     * Kept apart from getMessage, so setExceptionMessage can change it while the Throwable message
     * stays as constructed.
     */
    private String exceptionMessage;
    private LicenseErrorAction errorAction;
    private final LicenseErrorType errorType;

    /**
     * Leaves errorCode, exceptionMessage and errorAction null, so getExceptionMessage returns null
     * here even though getMessage returns errorMessage.
     */
    public TILicenseException(final String errorMessage, final Throwable cause) {
        super(errorMessage, cause);
        this.errorType = LicenseErrorType.TI_ERROR;
    }

    public TILicenseException(final ErrorCodeInterface errorCodeInterface, final String exceptionMessage) {
        super(exceptionMessage);
        this.errorCode = errorCodeInterface;
        this.exceptionMessage = exceptionMessage;
        this.errorType = LicenseErrorType.TI_ERROR;
    }

    public TILicenseException(final ErrorCodeInterface errorCodeInterface, final String exceptionMessage, final Throwable cause) {
        super(exceptionMessage, cause);
        this.errorCode = errorCodeInterface;
        this.exceptionMessage = exceptionMessage;
        this.errorType = LicenseErrorType.TI_ERROR;
    }

    public TILicenseException(final ErrorCodeInterface errorCodeInterface, final String exceptionMessage, final LicenseErrorAction errorAction) {
        super(exceptionMessage);
        this.errorCode = errorCodeInterface;
        this.exceptionMessage = exceptionMessage;
        this.errorAction = errorAction;
        this.errorType = LicenseErrorType.TI_ERROR;
    }

    public TILicenseException(final ErrorCodeInterface errorCodeInterface, final String exceptionMessage, final LicenseErrorAction errorAction, final Throwable cause) {
        super(exceptionMessage, cause);
        this.errorCode = errorCodeInterface;
        this.exceptionMessage = exceptionMessage;
        this.errorAction = errorAction;
        this.errorType = LicenseErrorType.TI_ERROR;
    }

    /**
     * For example, "leaseIdNotMatching" gives code V299, while a misspelt name silently gives V999
     * instead of failing.
     */
    public TILicenseException(final String errorCodeName, final String exceptionMessage) {
        super(exceptionMessage);
        this.errorCode = new EntitlementErrorCode(errorCodeName);
        this.exceptionMessage = exceptionMessage;
        this.errorType = LicenseErrorType.TI_ERROR;
    }

    public TILicenseException(final String errorCodeName, final String exceptionMessage, final LicenseErrorAction errorAction) {
        super(exceptionMessage);
        this.errorCode = new EntitlementErrorCode(errorCodeName);
        this.exceptionMessage = exceptionMessage;
        this.errorAction = errorAction;
        this.errorType = LicenseErrorType.TI_ERROR;
    }

    /**
     * The only constructor that lets the caller pick the category; LicenseConsumptionException
     * passes ENTITLEMENT_ERROR through it.
     */
    public TILicenseException(final String errorCodeName, final String exceptionMessage, final LicenseErrorAction errorAction, final LicenseErrorType errorType) {
        super(exceptionMessage);
        this.errorCode = new EntitlementErrorCode(errorCodeName);
        this.exceptionMessage = exceptionMessage;
        this.errorAction = errorAction;
        this.errorType = errorType;
    }

    public void setErrorCode(final ErrorCodeInterface errorCode) {
        this.errorCode = errorCode;
    }

    public ErrorCodeInterface getErrorCode() {
        return this.errorCode;
    }

    public void setExceptionMessage(final String exceptionMessage) {
        this.exceptionMessage = exceptionMessage;
    }

    public String getExceptionMessage() {
        return this.exceptionMessage;
    }

    public void setErrorAction(final LicenseErrorAction errorAction) {
        this.errorAction = errorAction;
    }

    public LicenseErrorAction getErrorAction() {
        return this.errorAction;
    }

    public LicenseErrorType getErrorType() {
        return this.errorType;
    }

    /**
     * Category fixed at construction, distinct from the error code and the action.
     */
    public static enum LicenseErrorType {
        TI_ERROR, ENTITLEMENT_ERROR
    }
}
