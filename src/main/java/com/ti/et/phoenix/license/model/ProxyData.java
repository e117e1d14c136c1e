package com.ti.et.phoenix.license.model;

/**
 * Proxy credentials given through the proxy dialog.
 */
public class ProxyData {
    /**
     * User name for the proxy.
     */
    private String username;

    /**
     * Password for the proxy.
     */
    private String password;

    /**
     * Constructor.
     */
    public ProxyData() {
    }

    /**
     * @return User name for the proxy.
     */
    public String getUsername() {
        return username;
    }

    /**
     * @param username New value for username
     */
    public void setUsername(final String username) {
        // Both fields stay null until set, which isInvalid treats as missing.
        this.username = username;
    }

    /**
     * @return Password for the proxy.
     */
    public String getPassword() {
        return password;
    }

    /**
     * @param password New value for password
     */
    public void setPassword(final String password) {
        this.password = password;
    }

    /**
     * The dialog closed without OK leaves the credentials unset.
     *
     * @return true if the user name or the password is missing or empty.
     */
    public boolean isInvalid() {
        // Either field alone decides: user "u" with password "" gives true.
        return username == null || username.isEmpty() || password == null || password.isEmpty();
    }
}
