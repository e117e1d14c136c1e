package com.ti.et.phoenix.license.oauth;

import com.ti.et.phoenix.license.exceptions.OAuthException;
import com.ti.et.phoenix.license.oauth.request.OAuthLogoutRequest;
import com.ti.et.phoenix.license.utils.TIBrowserLauncher;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Manual OAuthTriggerInterface class to handle the logout process.
 *
 * This is a special OAuth trigger as logging-out is just openning a webpage that will eventually
 * does most of the work -- the client majority does is open the default browser.
 */
public class OAuthLogoutTrigger implements OAuthTriggerInterface {

    /**
     * Initializes the logger
     */
    private static final Logger LOG = Logger.getLogger(OAuthLogoutTrigger.class.getName());

    //Trigger request object
    private final OAuthLogoutRequest request;

    //flag that verifies if the user has actually manually logged out
    //For the time-being, we can only tell if the client launched a browser. This means, that
    //we may not tell truly if the browser will be logged out successfully.
    private boolean isBrowserCalled;

    //**********************//
    // Methods and Routines //
    //**********************//

    /**
     * Generates a Logout Trigger object
     */
    public OAuthLogoutTrigger(final OAuthLogoutRequest request) {

        // Stays false until a browser launch returns without throwing, so a failed launch reports
        // false.
        this.isBrowserCalled = false;
        this.request = request;
    }

    /**
     * Checks if the browser has been successfully been called.
     *
     * @return true if the logout was successfully calls, false otherwise
     */
    public boolean isBrowserCall() {

        return this.isBrowserCalled;
    }

    /**
     * @see OAuthTriggerInterface
     */
    @Override
    public void updateSocketListenerStatus(final boolean isSocketListenerActive) {

        //Do-nothing -- we don't have a socket listener...
    }

    /**
     * @see OAuthTriggerInterface
     */
    @Override
    public void triggerOAuthProcess() {

        LOG.log(Level.FINEST, "Opening the Logout in the Browser");
        try {

            //Pass the request URL to the HTTP browser launcher to open the webpage
            TIBrowserLauncher.executeURLInBrowser(this.request.generateOAuthURL());
            // Set only after the launcher returns, so a thrown OAuthException or IOException
            // leaves the flag false; this tells whether a browser was opened, not whether logout
            // succeeded.
            this.isBrowserCalled = true;
        } catch (final OAuthException | IOException e) {

            // Failures are logged and swallowed; callers learn of them only through isBrowserCall.
            LOG.log(Level.FINEST, "Cannot call browser: " + e.getMessage());
        }
    }
}
