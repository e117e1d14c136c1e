package com.ti.et.phoenix.license.errors;

/**
 *         Enum to list set of actions for license exceptions.
 */
public enum LicenseErrorAction {
    /**
     * Each action carries a fixed integer from 0 to 4, read through getErrorAction; a new constant
     * needs its own value.
     */
    NO_ACTION(0), CLOSE_ACTION(1),
    SIGNOUT_ACTION(2), FORCE_SIGNOUT_ACTION(3), REFRESH_SHUTDOWN(4);

    private final int errorAction;

    private LicenseErrorAction(final int errorAction) {
        this.errorAction = errorAction;
    }

    public int getErrorAction() {
        return errorAction;
    }
}
