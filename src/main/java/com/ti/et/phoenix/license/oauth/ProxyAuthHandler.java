package com.ti.et.phoenix.license.oauth;

import com.ti.et.phoenix.license.model.ProxyData;
import com.ti.et.phoenix.license.oauth.ui.OAuthCallback;
import com.ti.et.phoenix.license.oauth.ui.OAuthProxyDialogBridge;

/**
 * Proxy Authentication Handler class.
 *
 * This is the handler that obtains the proxy credentials through the proxy dialog.
 */
public class ProxyAuthHandler {

    /**
     * The proxy dialog bridge used to show the credentials dialog
     */
    private final OAuthProxyDialogBridge proxyDialogBridge;

    /**
     * Proxy authentication handler
     *
     * @param proxyDialogBridge - Proxy Dialog Bridge
     */
    public ProxyAuthHandler(final OAuthProxyDialogBridge proxyDialogBridge) {

        this.proxyDialogBridge = proxyDialogBridge;
    }

    /**
     * Executes the proxy auth session.
     *
     * @param wasAuthenticationFailure true when the proxy refused the credentials given before
     * @return {@link ProxyData} object that possesses the authentication data needed.
     */
    public ProxyData obtainProxyAuthInformation(final boolean wasAuthenticationFailure) {

        // Fields stay unset if the dialog closes without OK, so the returned object may hold no
        // credentials.
        final ProxyData proxyData = new ProxyData();

        //Set the Data associated with proxy data (from the username and password fields)
        final OAuthCallback proxyDataCallback =
            credentials -> {

                // Expects the callback array to hold the username at index 0 and the password at
                // index 1.
                proxyData.setUsername(credentials[0]);
                proxyData.setPassword(credentials[1]);

                proxyDialogBridge.closeDialog();
            };

        //Set the OK button callback and pass the credentials to the handler
        proxyDialogBridge.setBtnOkCallback(proxyDataCallback);

        //Execute the Proxy authentication process
        proxyDialogBridge.showDialog(wasAuthenticationFailure);

        // Returned after showDialog, so the credentials are filled only if the dialog blocks until
        // OK is pressed.
        return proxyData;
    }
}
