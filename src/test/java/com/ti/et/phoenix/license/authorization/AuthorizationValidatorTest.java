/*
 * Tests the static checks of AuthorizationValidator on tokens and id tokens built in memory, after
 * StandIn.start() has set LicenseConfig up once for the process. Before each test a new
 * OAuthLoginRequest builds its URL, its nonce is kept, and the request is wrapped in an
 * AuthorizationRequest, so id() can echo that nonce or break it. The first two tests change one
 * field at a time away from an accepted set, and the third traces the moment a refresh becomes due
 * with fixed epoch seconds.
 */
package com.ti.et.phoenix.license.authorization;

import com.ti.et.phoenix.license.StandIn;
import com.ti.et.phoenix.license.authorization.request.AuthorizationRefreshRequest;
import com.ti.et.phoenix.license.authorization.request.AuthorizationRequest;
import com.ti.et.phoenix.license.config.LicenseConfig;
import com.ti.et.phoenix.license.consumption.LicenseResponse;
import com.ti.et.phoenix.license.model.LoginData;
import com.ti.et.phoenix.license.oauth.request.OAuthLoginRequest;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.time.Instant;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AuthorizationValidatorTest {

    private AuthorizationRequest request;
    private String nonce;

    @BeforeEach
    void signInRequest() throws Exception {
        StandIn.start();
        OAuthLoginRequest login = new OAuthLoginRequest();
        login.generateOAuthURL();
        // The nonce is read after generateOAuthURL has run, and the accepted id token must carry
        // this same value.
        nonce = login.getNonce();
        request = new AuthorizationRequest(new LoginData("code", login));
    }

    /**
     * Issued now and living for expiresIn seconds, so an expiresIn of 0 gives a token that is
     * already at its end.
     */
    private static AuthorizationResponse token(String accessToken, int expiresIn) {
        return new AuthorizationResponse(StandIn.json("access_token", accessToken, "refresh_token", "r",
                "expires_in", expiresIn, "issued_at", Instant.now().getEpochSecond()));
    }

    private static IDToken id(String nonce, String iss, String aud, String email) {
        return new IDToken(StandIn.json("nonce", nonce, "iss", iss, "aud", aud, "email", email));
    }

    @Test
    void idTokenMustMatchTheRequestAndTheServer() {
        String server = LicenseConfig.getInstance().getEnvironmentURL();
        String client = LicenseConfig.getInstance().getClientId();
        AuthorizationResponse token = token("a", 3600);

        // The accepted case has the request's nonce, the environment URL as issuer, the client id
        // as audience and a non-empty email; each assertion below changes one of these four.
        assertTrue(AuthorizationValidator.validateAuthorizationInformation(token, request, id(nonce, server, client, StandIn.ACCOUNT)));
        assertFalse(AuthorizationValidator.validateAuthorizationInformation(token, request, id("other", server, client, StandIn.ACCOUNT)));
        assertFalse(AuthorizationValidator.validateAuthorizationInformation(token, request, id(nonce, "http://other", client, StandIn.ACCOUNT)));
        assertFalse(AuthorizationValidator.validateAuthorizationInformation(token, request, id(nonce, server, "other", StandIn.ACCOUNT)));
        // An empty email is refused like a wrong issuer or audience.
        assertFalse(AuthorizationValidator.validateAuthorizationInformation(token, request, id(nonce, server, client, "")));
        // A refresh carries no nonce, so none is compared
        assertTrue(AuthorizationValidator.validateAuthorizationInformation(token, new AuthorizationRefreshRequest(token),
                id("other", server, client, StandIn.ACCOUNT)));
    }

    @Test
    void tokensMustBePresentAndLive() {
        IDToken id = id(nonce, LicenseConfig.getInstance().getEnvironmentURL(), LicenseConfig.getInstance().getClientId(), StandIn.ACCOUNT);
        // An empty access token is refused even though its lifetime is an hour.
        assertFalse(AuthorizationValidator.validateAuthorizationInformation(token("", 3600), request, id));
        assertFalse(AuthorizationValidator.validateAuthorizationInformation(token("a", 0), request, id));
    }

    @Test
    void refreshIsDueOneRefreshPeriodBeforeTheTokenExpires() {
        // Issued at 1000 with expires_in 10000, so the token ends at 11000.
        AuthorizationResponse token = new AuthorizationResponse(StandIn.json("issued_at", 1000, "expires_in", 10000));
        // The refresh period is rfr minus iat, 5600 - 5000 = 600 seconds.
        LicenseResponse licence = new LicenseResponse(StandIn.json("iat", 5000, "rfr", 5600));

        // The refresh is due at 11000 - 600 = 10400, so one second earlier is not yet due and
        // 10400 itself is.
        assertFalse(AuthorizationValidator.validateAuthorizationRefresh(token, licence, Instant.ofEpochSecond(10399)));
        assertTrue(AuthorizationValidator.validateAuthorizationRefresh(token, licence, Instant.ofEpochSecond(10400)));
    }
}
