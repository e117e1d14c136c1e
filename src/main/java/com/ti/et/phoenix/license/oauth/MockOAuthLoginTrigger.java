package com.ti.et.phoenix.license.oauth;

import com.ti.et.phoenix.license.exceptions.OAuthException;
import com.ti.et.phoenix.license.oauth.request.OAuthLoginRequest;
import com.ti.et.phoenix.license.oauth.socket.OAuthSocketListener;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Mock OAuthTriggerInterface object.
 *
 * This is a mockup/test OAuth interface object to help us integrate and test the OAuth implementation.
 */
public class MockOAuthLoginTrigger implements OAuthTriggerInterface {

    /**
     * Initializes the logger
     */
    private static final Logger LOG = Logger.getLogger(MockOAuthLoginTrigger.class.getName());

    private final OAuthLoginRequest request;
    private final OAuthSocketListener socketListener;

    public MockOAuthLoginTrigger(final OAuthLoginRequest request, final OAuthSocketListener socketListener) {
        this.request = request;
        this.socketListener = socketListener;
    }

    /**
     * Empty because this trigger has no listener status to track.
     */
    @Override
    public void updateSocketListenerStatus(final boolean isSocketListenerActive) {

    }

    @Override
    public void triggerOAuthProcess() {

        try {

            LOG.log(Level.FINEST, "Wait until the socket listener is has completed");
            // Runs the listener with the generated URL in place of a browser; it is expected to
            // block until the listener completes so the caller can read the response.
            socketListener.executeSocketListener(request.generateOAuthURL(), this);
        } catch (final OAuthException e) {

            // The failure is only logged, so the caller sees a null or partial listener response
            // instead of an exception.
            LOG.log(Level.FINEST, "Error");
        } finally {

            // The listener has finished: free the port for the next sign-in in this process.
            socketListener.closeSockets();
        }
    }
}
