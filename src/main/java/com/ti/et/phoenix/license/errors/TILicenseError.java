/*
 * Builds a display-ready error record from an ErrorCodeInterface and an action, resolving every
 * value once in the constructor and storing it in final fields. The message key is looked up in
 * the resource bundle for the description. The bundle's "error.code.url" pattern is filled with
 * the configured locale and the error code to form the link.
 */
package com.ti.et.phoenix.license.errors;

import com.ti.et.phoenix.license.config.LicenseConfig;
import com.ti.et.phoenix.license.config.TILicenseResourceBundle;

import java.text.MessageFormat;

/**
 *         Class to list set of error details in multiple languages related to
 *         SaaS authentication/entitlement or other SaaS related issues.
 */
public class TILicenseError {
    private final String errorCode;
    private final String errorCodeText;
    private final String errorDescription;
    private final String errorWebLink;
    private final LicenseErrorAction errorAction;

    public TILicenseError(final ErrorCodeInterface errorCodeInterface, final LicenseErrorAction errorAction) {
        this.errorCode = errorCodeInterface.getError();
        // For an EntitlementErrorCode built from "licenseExpired", this gives code "V205" and text
        // "V205: licenseExpired".
        this.errorCodeText = errorCodeInterface.getError() + ": " + errorCodeInterface.getErrorTitle();
        this.errorDescription = TILicenseResourceBundle.BUNDLE.getString(errorCodeInterface.getErrorCodeMessage());
        // The locale is argument {0} and the error code argument {1} of the pattern.
        this.errorWebLink = MessageFormat.format(TILicenseResourceBundle.BUNDLE.getString("error.code.url"), LicenseConfig.getInstance()
                                                                                                                            .getLicenseLocale(), errorCodeInterface.getError());
        this.errorAction = errorAction;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorCodeText() {
        return errorCodeText;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public String getErrorWebLink() {
        return errorWebLink;
    }

    public LicenseErrorAction getErrorAction() {
        return errorAction;
    }

    @Override
    public String toString() {
        return "Error Code: " + this.errorCodeText + "\n Error Description: " + this.errorDescription + "\n" + " Error Web Link: " + this.errorWebLink
                + "\n Error Type: " + this.errorAction.toString();
    }
}
