package com.ti.et.phoenix.license.oauth.ui;

/**
 * Callback from the UI to the licensing logic; callers here pass either no arguments or proxy host
 * and port.
 */
@FunctionalInterface
public interface OAuthCallback {
	public void call(String... args);
}
