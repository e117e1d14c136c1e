/*
 * Tests how URLs are built: the my-licenses link of LicenseConfig follows the country of the
 * default Locale at the time of the call, and LicTokenEndpoint puts its language segment only into
 * the sign-in and sign-out paths, leaving it out for "en".
 */
package com.ti.et.phoenix.license.config;

import com.ti.et.phoenix.license.StandIn;

import org.junit.jupiter.api.Test;

import java.util.Locale;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The my-licenses link and the endpoint URLs, for a few locales. */
class LicenseLinksTest {

    private static final String SERVER = "http://127.0.0.1:8090";

    @Test
    void myLicensesLinkFollowsTheCountry() throws Exception {
        StandIn.start();
        LicenseConfig config = LicenseConfig.getInstance();
        String url = config.getEnvironmentURL();
        // The default Locale is JVM-wide, so it is saved here and put back in the finally block
        // for the tests that run after this one.
        Locale before = Locale.getDefault();
        try {
            // The language was read at start (the build runs the tests in English)
            Locale.setDefault(Locale.UK);
            // The United Kingdom gives en-gb, while the United States below gives plain en with no
            // country.
            assertEquals(url + "/en-gb/my-licenses", config.getMyLicenseLink());
            Locale.setDefault(Locale.US);
            assertEquals(url + "/en/my-licenses", config.getMyLicenseLink());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    void onlySignInAndSignOutCarryTheLocale() {
        LicTokenEndpoint french = new LicTokenEndpoint(SERVER, "fr");
        assertEquals(SERVER + "/fr/user/oauth20/authz", french.getLoginURL());
        assertEquals(SERVER + "/fr/user/oauth20/signout", french.getLogoutURL());
        assertEquals(SERVER + "/.well-known/jwks.json", french.getPKURL());
        assertEquals(SERVER + "/user/oauth20/token", french.getTokenURL());
        assertEquals(SERVER + "/authz/.jwt", french.getLicenseURL());
        assertEquals(SERVER + "/authz/.json", french.getReleaseURL());

        // With "en" no language segment is added, even to sign-in and sign-out.
        LicTokenEndpoint english = new LicTokenEndpoint(SERVER, "en");
        assertEquals(SERVER + "/user/oauth20/authz", english.getLoginURL());
        assertEquals(SERVER + "/user/oauth20/signout", english.getLogoutURL());
    }
}
