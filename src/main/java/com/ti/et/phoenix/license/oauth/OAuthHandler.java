package com.ti.et.phoenix.license.oauth;

import com.ti.et.phoenix.license.exceptions.OAuthException;
import com.ti.et.phoenix.license.oauth.request.OAuthRequest;

/**
 * Generic OAuth2.0 Handler interface object.
 *
 * An OAuth2.0 handler will prepare the request objects and initiates the process of each path
 * (login, logout), which means generating the log-in form and deconstruct the local responses if
 * needed.
 */
public interface OAuthHandler {

    /**
     * Generates the OAuth request object
     *
     * @return OAuthRequest object
     */
    OAuthRequest generateRequest();

    /**
     * Executes the OAuth process. If the path is a login path, then this will return a {@link
     * LoginData} object.
     *
     * @throws OAuthException when any errors occurs in the OAuth process.
     */
    Object obtainOAuthInformation() throws OAuthException;
}
