package com.ti.et.phoenix.license.errors;

/**
 *         Enum to list set of error code, error title and error code message
 *         for all SaaS related issues.
 */
public enum LicenseErrorCode implements ErrorCodeInterface {
    /**
     * Indicates access token for JWT is not in correct JWT format or it's
     * expired.
     */
    TI_TOKENFORMATERROR("TI_TokenFormatError", "SAAS01", "ET100"),
    /**
     * Token key and mismatch errors share SAAS01 and ET100 with format errors, so only the title
     * tells them apart.
     */
    TI_TOKENKEYERROR("TI_TokenKeyError", "SAAS01", "ET100"),
    TI_TOKENMISMATCH("TI_TokenMismatch", "SAAS01", "ET100"),

    /**
     * Indicates network connectivity issue or server is not responding.
     */
    TI_NETWORKFAILURE("TI_NetworkFailure", "SAAS02", "ET101"),

    /**
     * Indicates refresh token flow related issues from IAM server.
     */
    TI_REFRESHERROR("TI_RefreshError", "SAAS03", "ET102"),

    /**
     * Indicates signout related issues from IAM server.
     */
    TI_SIGNOUTERROR("TI_SignOutError", "SAAS04", "ET103"),

    /**
     * Indicates Fingerprint generation issues for offline/online mode.
     */
    TI_FINGERPRINTERROR("TI_FingerprintError", "SAAS08", "ET199"),

    /**
     * Indicates exception while storing or reading data from cache.
     */
    TI_STORAGEERROR("TI_StorageError", "SAAS08", "ET199"),

    /**
     * Indicates REST based exceptions.
     */
    TI_AUTHORIZATIONERROR("TI_AuthorizationError", "SAAS08", "V999"),

    /**
     * Indicates Entitlement related exceptions.
     */
    TI_LICENSEERROR("TI_LicenseError", "SAAS08", "V999"),

    /**
     * Indicates SignIn initialization related exceptions.
     */
    TI_SIGNININITERROR("TI_SignInInitError", "SAAS10", "ET106"),

    /**
     * Default case for SaaS related exceptions.
     */
    DEFAULT("DEFAULT", "SAAS08", "V999");

    /**
     * Package-private and mutable, so code in this package can change a shared enum constant's
     * values.
     */
    String errorTitle;
    String errorCode;
    String errorCodeMessage;

    /**
     * The argument order differs from the field order: the second argument is the message key and
     * the third is the code, which matches how the constants list them.
     */
    private LicenseErrorCode(final String errorTitle, final String errorCodeMessage, final String errorCode) {
        this.errorTitle = errorTitle;
        this.errorCode = errorCode;
        this.errorCodeMessage = errorCodeMessage;
    }

    @Override
    public String getErrorTitle() {
        return errorTitle;
    }

    @Override
    public String getError() {
        return errorCode;
    }

    @Override
    public String getErrorCodeMessage() {
        return errorCodeMessage;
    }
}
