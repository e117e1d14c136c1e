/*
 * Tests the error types: EntitlementErrorCode maps a server's entitlement name to a V code and a
 * SAAS code, and a name it does not know falls back to V999 and SAAS08 while keeping the name as
 * the title. TILicenseError joins the code, a "code: title" text, a web link built from the code
 * and the action. Every LicenseErrorCode and every name in the entitlement list must have a
 * non-blank description.
 */
package com.ti.et.phoenix.license.errors;

import com.ti.et.phoenix.license.StandIn;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class TILicenseErrorTest {

    @BeforeAll
    static void config() throws Exception {
        StandIn.start();
    }

    @Test
    void entitlementNamesMapToTheirCodesOrTheDefault() {
        // A name in the list gets its own codes, here V207 and SAAS07.
        EntitlementErrorCode known = new EntitlementErrorCode("maxConcurrentSessionsExceed");
        assertEquals("V207", known.getError());
        assertEquals("SAAS07", known.getErrorCodeMessage());
        assertEquals("maxConcurrentSessionsExceed", known.getErrorTitle());

        // An unknown name is not rejected; it gets the default codes V999 and SAAS08.
        EntitlementErrorCode unknown = new EntitlementErrorCode("somethingNew");
        assertEquals("V999", unknown.getError());
        assertEquals("SAAS08", unknown.getErrorCodeMessage());
        assertEquals("somethingNew", unknown.getErrorTitle());
    }

    @Test
    void errorCarriesCodeTextDescriptionAndLink() {
        TILicenseError error = new TILicenseError(new EntitlementErrorCode("noLicenseFound"), LicenseErrorAction.SIGNOUT_ACTION);

        assertEquals("V201", error.getErrorCode());
        assertEquals("V201: noLicenseFound", error.getErrorCodeText());
        // The link ends with the error code, after an "en" path segment.
        assertEquals("https://license-server.example/en/error-codes/V201", error.getErrorWebLink());
        assertEquals(LicenseErrorAction.SIGNOUT_ACTION, error.getErrorAction());
        // The description of noLicenseFound is the same text as that of TI_TOKENFORMATERROR, and a
        // null action is accepted by the constructor.
        assertEquals(new TILicenseError(LicenseErrorCode.TI_TOKENFORMATERROR, null).getErrorDescription(), error.getErrorDescription());
    }

    @Test
    void everyCodeHasADescription() {
        for (LicenseErrorCode code : LicenseErrorCode.values()) {
            assertFalse(new TILicenseError(code, LicenseErrorAction.NO_ACTION).getErrorDescription().isBlank(), code.name());
        }
        // The keys of getEntitlementErrorList are the entitlement names that have their own codes.
        for (String name : EntitlementErrorCode.getEntitlementErrorList().keySet()) {
            assertFalse(new TILicenseError(new EntitlementErrorCode(name), LicenseErrorAction.NO_ACTION).getErrorDescription().isBlank(), name);
        }
    }
}
