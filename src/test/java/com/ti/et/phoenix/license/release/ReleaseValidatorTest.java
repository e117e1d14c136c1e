/*
 * Checks validateRelease against a lease with issuer "issuer" and id "lease-1"; only the first
 * answer passes. Each failing answer changes one thing: another issuer, the lease id mapped to
 * false, a different lease id as the key, or no iat claim.
 */
package com.ti.et.phoenix.license.release;

import com.ti.et.phoenix.license.StandIn;
import com.ti.et.phoenix.license.consumption.LicenseResponse;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ReleaseValidatorTest {

    @Test
    void releaseAnswerMustNameTheLease() throws Exception {
        StandIn.start();
        LicenseResponse lease = new LicenseResponse(StandIn.json("iss", "issuer", "jti", "lease-1"));

        assertTrue(ReleaseValidator.validateRelease(StandIn.json("iss", "issuer", "lease-1", true, "iat", 1, "exp", 2), lease));
        assertFalse(ReleaseValidator.validateRelease(StandIn.json("iss", "other", "lease-1", true, "iat", 1, "exp", 2), lease));
        assertFalse(ReleaseValidator.validateRelease(StandIn.json("iss", "issuer", "lease-1", false, "iat", 1, "exp", 2), lease));
        assertFalse(ReleaseValidator.validateRelease(StandIn.json("iss", "issuer", "lease-2", true, "iat", 1, "exp", 2), lease));
        assertFalse(ReleaseValidator.validateRelease(StandIn.json("iss", "issuer", "lease-1", true, "exp", 2), lease));
    }
}
