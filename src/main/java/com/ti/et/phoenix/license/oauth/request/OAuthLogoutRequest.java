package com.ti.et.phoenix.license.oauth.request;

import com.ti.et.phoenix.license.config.LicenseConfig;
import com.ti.et.phoenix.license.exceptions.OAuthException;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The OAuth Logout Request generates the request URL to log out from the license server.
 * The URL is made of the logout endpoint and the client ID as consumer key.
 */

public class OAuthLogoutRequest implements OAuthRequest {

    /**
     * Initializes the logger
     */
    private static final Logger LOG = Logger.getLogger(OAuthLogoutRequest.class.getName());

    //Logout Consumer key tag
    private static final String CONSUMER_KEY_TAG = "oauthConsumerKey";

    @Override
    public String generateRedirectURL() throws IOException {
        // Logout needs no local redirect, so null is returned; callers must not use this value.
        return null;
    }

    @Override
    public String generateOAuthURL() throws OAuthException {

        // The client ID is appended without URL encoding, so the value must already be URL-safe.
        final StringBuffer stringBuffer = new StringBuffer();

        //Endpoint Cloud link
        stringBuffer.append(LicenseConfig.getInstance().obtainLogoutEndpoint());

        //Consumer Key (here, will be the client ID)
        stringBuffer
            .append('?').append(CONSUMER_KEY_TAG).append('=')
            .append(LicenseConfig.getInstance().getClientId());

        LOG.log(Level.FINEST, "Logout URL: " + stringBuffer.toString());
        return stringBuffer.toString();
    }
}
