package com.ti.et.phoenix.license.exceptions;

/**
 *         Defines Exceptions related to SaaS JWT operations.
 */
public class TIJWTDecoderException extends TILicenseException {
    private static final long serialVersionUID = 1L;

    /**
     * Carries only a message and cause, so the error code and action are both null.
     */
    public TIJWTDecoderException(final String errorMessage, final Throwable cause) {
        super(errorMessage, cause);
    }
}
