package com.ti.et.phoenix.license.oauth;

import com.ti.et.phoenix.license.exceptions.OAuthException;
import com.ti.et.phoenix.license.oauth.request.OAuthLogoutRequest;
import com.ti.et.phoenix.license.oauth.request.OAuthRequest;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logout Handler object to the implements the logout mechanism.
 */
public class LogoutHandler implements OAuthHandler {

    /**
     * Initializes the logger
     */
    private static final Logger LOG = Logger.getLogger(LogoutHandler.class.getName());

    /**
     * @see OAuthHandler#generateRequest
     */
    @Override
    public OAuthRequest generateRequest() {

        return new OAuthLogoutRequest();
    }

    /**
     * @see OAuthHandler#obtainOAuthInformation
     */
    @Override
    public Boolean obtainOAuthInformation() throws OAuthException {

        // The cast holds because generateRequest here always returns an OAuthLogoutRequest.
        final OAuthLogoutRequest request = (OAuthLogoutRequest) generateRequest();
        final OAuthLogoutTrigger trigger = new OAuthLogoutTrigger(request);

        return executeLogoutProcess(trigger, request);
    }

    /**
     * Performs the manual trigger for the logout process. This is done by open up a
     * browser and display the license server's logout page
     *
     * @param trigger - OAuthLogoutTrigger object that opens the default browser and record the
     *                logout call
     * @param request - current OAuthRequest object (not used)
     * @return true if a browser was called, false otherwise
     */
    protected Boolean executeLogoutProcess(
        final OAuthLogoutTrigger trigger,
        final OAuthLogoutRequest request) {

        LOG.log(Level.FINEST, "Execute logout process in the browser");

        // The outcome shows only through the trigger's flag, because triggerOAuthProcess catches
        // its own failures and returns nothing.
        trigger.triggerOAuthProcess();

        //Manual logout process has been executed only if it's a valid call -- the routine returns a boolean
        return trigger.isBrowserCall();
    }
}
