package com.ti.et.phoenix.license.oauth.request;

import com.ti.et.phoenix.license.exceptions.OAuthException;

import java.io.IOException;

/**
 * OAuth 2.0 Request Interface.
 *
 * Interface that standardizes the generation of the Sign In parameters.
 * This may be used for Login/Logout and many other similar process that
 * needs a proxy/browsing request object generation for OAuth API.
 */
public interface OAuthRequest {

    /**
     * Any request sent should have a default URL with a local loopback
     */
    String LOCAL_LOOPBACK_URL = "http://127.0.0.1";

    /**
     * Generates the redirect URL that is associate with the current request object.
     *
     * @return A well-formed URL redirect URL
     * @throws IOException if there's a wrong redirect-URL parsing
     */
    String generateRedirectURL() throws IOException;

    /**
     * Generates the OAuth Request URL for the respecting request
     *
     * @return A well-formed OAuth2.0 URL request
     * @throws OAuthException if there's an error during parsing of URL or for any OAuth req. failures
     */
    String generateOAuthURL() throws OAuthException;
}
