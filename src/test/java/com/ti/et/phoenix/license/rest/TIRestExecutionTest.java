package com.ti.et.phoenix.license.rest;

import com.ti.et.phoenix.license.StandIn;
import com.ti.et.phoenix.license.authorization.AuthorizationHandler;
import com.ti.et.phoenix.license.authorization.AuthorizationResponse;
import com.ti.et.phoenix.license.authorization.request.AuthorizationRefreshRequest;
import com.ti.et.phoenix.license.config.LicenseConfig;
import com.ti.et.phoenix.license.errors.LicenseErrorAction;
import com.ti.et.phoenix.license.errors.LicenseErrorCode;
import com.ti.et.phoenix.license.exceptions.RestException;
import com.ti.et.phoenix.license.exceptions.TILicenseException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** Error replies of the server's stand-in, read through the library's REST calls. */
class TIRestExecutionTest {

    @BeforeAll
    static void startServer() throws Exception {
        StandIn.start();
    }

    @Test
    void jsonErrorReplyGivesItsErrorAndNonJsonOneANetworkFailure() {
        String release = LicenseConfig.getInstance().obtainReleaseEndpoint() + "?lease-1&release";
        RestException refused = assertThrows(RestException.class, () -> TIRestCreator.getInstance().executePostCall(release, Map.of()));
        assertEquals("leaseIdNotMatching", refused.getErrorCode().getErrorTitle());
        // The exception message carries the HTTP status as text.
        assertEquals("404", refused.getExceptionMessage());

        // The sign-in page answers a request without redirect_uri with 400 and plain text
        String signIn = LicenseConfig.getInstance().obtainLoginEndpointToken();
        RestException plain = assertThrows(RestException.class, () -> TIRestCreator.getInstance().executeGetCall(signIn, Map.of()));
        // A non-JSON body counts as a network failure even though the server answered.
        assertEquals(LicenseErrorCode.TI_NETWORKFAILURE, plain.getErrorCode());
        assertEquals("400", plain.getExceptionMessage());
    }

    @Test
    void refusedRefreshTokenSignsOut() {
        AuthorizationResponse token = new AuthorizationResponse(StandIn.json("access_token", "a", "refresh_token", "never-issued"));
        TILicenseException refused = assertThrows(TILicenseException.class,
                () -> new AuthorizationHandler().initAuthorizationFlow(new AuthorizationRefreshRequest(token)));

        assertEquals("invalid_grant", refused.getErrorCode().getErrorTitle());
        // A refused refresh token leads to sign-out, not to a retry.
        assertEquals(LicenseErrorAction.SIGNOUT_ACTION, refused.getErrorAction());
    }
}
