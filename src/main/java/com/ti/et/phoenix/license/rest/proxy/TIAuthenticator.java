package com.ti.et.phoenix.license.rest.proxy;

import com.ti.et.phoenix.license.model.ProxyData;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Answers the proxy's request for credentials with the user name and password of the proxy
 * dialog.
 */
public class TIAuthenticator extends Authenticator {

	private final ProxyData data;

	/**
	 * Scheme read from the proxy's Proxy-Authenticate header; empty when none was read.
	 */
	private final String proxyAuthScheme;

	public TIAuthenticator(ProxyData data, String proxyAuthScheme) {
		this.data = data;
		this.proxyAuthScheme = proxyAuthScheme;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		// Returning null offers no credentials for this request.
		PasswordAuthentication authentication = null;
		// Only the proxy is answered, and only for the scheme it announced.
		if (getRequestorType() == RequestorType.PROXY
				&& (proxyAuthScheme == null || proxyAuthScheme.isEmpty() || proxyAuthScheme.equalsIgnoreCase(getRequestingScheme()))) {
			// Needs a non-null password in data, otherwise toCharArray throws
			// NullPointerException.
			authentication = new PasswordAuthentication(data.getUsername(), data.getPassword().toCharArray());
		}
		return authentication;
	}
}
