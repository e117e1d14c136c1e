/*
 * Tests that LicenseValidator refuses claim sets that each break one rule. claims() starts from a
 * set that fits this machine's hardware id and the current time, then replaces or drops the named
 * claims; each test hands the result, with the hardware id and where time matters a chosen
 * Instant, to one of the validator's entry points.
 */
package com.ti.et.phoenix.license.consumption;

import com.ti.et.phoenix.license.StandIn;
import com.ti.et.phoenix.license.config.LicenseConfig;
import com.ti.et.phoenix.license.config.hw.HardwareID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Each case breaks one rule of a set of claims and is refused; no case here is a licence that the
 * validator accepts.
 */
class LicenseValidatorTest {

    private HardwareID hw;
    private long now;

    @BeforeEach
    void config() throws Exception {
        StandIn.start();
        hw = LicenseConfig.getInstance().getHardwareID();
        now = Instant.now().getEpochSecond();
    }

    /** The claims, with the given ones replaced, or left out where the value is null. */
    private LicenseResponse claims(Object... changes) {
        // The base set, as a flat list of key then value: the feature granted for the configured
        // product, a licence period from 60 s ago to a day ahead, a session that ends in an hour
        // and a refresh due in ten minutes.
        List<Object> pairs = new ArrayList<>(List.of("iss", "issuer", "jti", "lease-1", "lic", "seat",
                "hw", hw.getHWIDString(), LicenseConfig.getInstance().getFeatureName(), true,
                "ibb", now - 60, "ibe", now + 86400, "iat", now, "exp", now + 3600, "rfr", now + 600));
        for (int i = 0; i < changes.length; i += 2) {
            // Each key in changes must already be in the list.
            int at = pairs.indexOf(changes[i]);
            // The value is removed before its key, so that index "at" still points at the key.
            pairs.remove(at + 1);
            pairs.remove(at);
            // A null value leaves the claim out; any other value is added again at the end with
            // the new value.
            if (changes[i + 1] != null) {
                pairs.add(changes[i]);
                pairs.add(changes[i + 1]);
            }
        }
        return new LicenseResponse(StandIn.json(pairs.toArray()));
    }

    @Test
    void missingClaimsAreRefused() {
        for (String claim : List.of("iss", "jti", "lic", "hw", "ibb", "ibe", "iat", "exp", "rfr")) {
            // The claim name is the failure message, so a failing run shows which missing claim
            // was accepted.
            assertFalse(LicenseValidator.validateLicenseInformation(claims(claim, null), hw), claim);
        }
    }

    @Test
    void anotherMachinesHardwareIdIsRefused() {
        assertFalse(LicenseValidator.validateLicenseInformation(claims("hw", UUID.randomUUID().toString()), hw));
        assertFalse(LicenseValidator.validateLicenseInformation(claims("hw", "not-an-id"), hw));
    }

    @Test
    void featureNotGrantedIsRefused() {
        assertFalse(LicenseValidator.validateLicenseInformation(claims(LicenseConfig.getInstance().getFeatureName(), false), hw));
    }

    @Test
    void timeOutsideTheLicencePeriodIsRefused() {
        // now - 61 is one second before ibb (now - 60), and now + 86401 is one second after ibe
        // (now + 86400).
        assertFalse(LicenseValidator.validateLicenseContinueSession(claims(), hw, Instant.ofEpochSecond(now - 61)));
        assertFalse(LicenseValidator.validateLicenseContinueSession(claims(), hw, Instant.ofEpochSecond(now + 86401)));
    }

    @Test
    void endedSessionIsRefusedAtRefresh() {
        // One second after exp (now + 3600), the session has ended.
        assertFalse(LicenseValidator.validateLicenseRefresh(claims(), hw, Instant.ofEpochSecond(now + 3601)));
    }

    @Test
    void anErrorClaimMarksARefusal() {
        // An error claim makes the set refused even with iss present, while iss and jti alone are
        // accepted.
        assertFalse(LicenseValidator.validateLicenseElements(StandIn.json("iss", "issuer", "product_errorCode", "noLicenseFound")));
        assertTrue(LicenseValidator.validateLicenseElements(StandIn.json("iss", "issuer", "jti", "lease-1")));
    }
}
