/*
 * Tests how the mediator formats EntitlementInformation from a token and a licence put straight
 * into LicenseStoreData. The mediator gets a null sign-in dialog, and only
 * getEntitlementInformation is called on it.
 */
package com.ti.et.phoenix.license.mediator;

import com.ti.et.phoenix.license.StandIn;
import com.ti.et.phoenix.license.consumption.LicenseResponse;
import com.ti.et.phoenix.license.model.EntitlementInformation;
import com.ti.et.phoenix.license.model.LicenseData;
import com.ti.et.phoenix.license.model.LicenseStoreData;

import org.junit.jupiter.api.Test;

import java.time.Instant;

import static org.junit.jupiter.api.Assertions.assertEquals;

class EntitlementInformationTest {

    @Test
    void detailsOfAKnownTokenAndLicence() throws Exception {
        StandIn.start();
        long now = Instant.now().getEpochSecond();
        // Noon UTC, the same day in every time zone; the session ends in 2 days, 3 hours, 4 minutes
        LicenseData licence = new LicenseData(new LicenseResponse(StandIn.json("iat", now, "rfr", now + 90,
                "exp", now + 2 * 86400 + 3 * 3600 + 4 * 60 + 30, "ibb", 1893499200, "ibe", 1907236800)));
        // LicenseStoreData is one instance for the process, so these values are what the mediator
        // reads.
        LicenseStoreData.getInstance().setData(StandIn.token(), licence);

        EntitlementInformation info = new LicenseMediator(new StandIn.Listener(), null, new StandIn.NoProxyDialog())
                .getEntitlementInformation();

        assertEquals(StandIn.ACCOUNT, info.getAccount());
        // The date comes from ibe: 1907236800 is 159 days after the noon of 2030-01-01
        // (1893499200), which is 9 June.
        assertEquals("2030-06-09", info.getSubscriptionExpirationDate());
        // Whole days, hours and minutes only; the 30 extra seconds of exp do not appear in the
        // text.
        assertEquals("2 days, 3 hours, 4 minutes", info.getSessionRemainingTime());
        // rfr - iat = 90 seconds, shown as 1.5 minutes.
        assertEquals("1.5 minutes", info.getRefreshPeriodInMinutes());
    }
}
