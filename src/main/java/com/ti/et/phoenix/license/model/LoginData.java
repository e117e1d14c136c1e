package com.ti.et.phoenix.license.model;

import com.ti.et.phoenix.license.oauth.request.OAuthLoginRequest;

/**
 * Login data structure for a user.
 */
public class LoginData {
    /**
     * Login Code for the provided user username and password.
     * Used with the nonce and PKCE code verifier to generate an auth token.
     */
    private final String loginCode;
    /**
     * Identifier for the request that generated this login code.
     */
    private final String nonce;
    /**
     * OAuth 2.0 code verifier for the request that generated this login code.
     */
    private final String codeVerifier;

    /**
     * Constructor taking in the login code and OAuth request that generated it.
     *
     * @param loginCode Login code produced by auth server.
     * @param oAuthRequest Original request for the login code.
     */
    public LoginData(final String loginCode, final OAuthLoginRequest oAuthRequest) {
        this.loginCode = loginCode;
        // The nonce and verifier are read at construction, so later changes to the request are not
        // reflected here.
        this.nonce = oAuthRequest.getNonce();
        this.codeVerifier = oAuthRequest.getCodeVerifier();
    }

    /**
     * Gets the login code.
     *
     * @return Login Code.
     */
    public String getLoginCode() {
        return loginCode;
    }

    /**
     * Gets the nonce that generated the code.
     *
     * @return Nonce that generated the code.
     */
    public String getNonce() {
        return nonce;
    }

    /**
     * Gets the code verifier that generated the code.
     *
     * @return Code verifier that generated the code.
     */
    public String getCodeVerifier() {
        return codeVerifier;
    }

    @Override
    public String toString() {
        // Only the code is printed. The nonce and code verifier never appear in the string form.
        return "Code: " + loginCode;
    }
}
