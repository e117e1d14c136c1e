package com.ti.et.phoenix.license.oauth;

/**
 * OAuth Trigger Interface
 *
 * The OAuth trigger interface handles the trigger of the log-in activity.
 */
public interface OAuthTriggerInterface {

    /**
     * Updates the socket listener status
     *
     * @param isSocketListenerActive flag that tells whether the socket listener is active or not
     */
    void updateSocketListenerStatus(boolean isSocketListenerActive);

    /**
     * Executes the process to obtain data from the cloud-server.
     *
     * For a UI Trigger, it is usually a browser. For a no UI object, it replicates the behaviors
     * of a browser to match server.
     */
    void triggerOAuthProcess();
}
