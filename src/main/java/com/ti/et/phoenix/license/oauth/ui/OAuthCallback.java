package com.ti.et.phoenix.license.oauth.ui;

/**
 * Callback from the UI to the licensing logic; callers here pass either no arguments or the proxy's
 * user name and password.
 */
@FunctionalInterface
public interface OAuthCallback {
	public void call(String... args);
}
