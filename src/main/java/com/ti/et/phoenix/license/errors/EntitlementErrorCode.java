/*
 * Maps entitlement error names to a pair of strings, a message key at index 0 and an error code at
 * index 1, held in one static table filled when the class loads. The constructor matches the
 * caller's name against that table and falls back to the "default" entry for any name it lacks.
 * The getters then read the chosen entry, while the raw name is kept as the title.
 */
package com.ti.et.phoenix.license.errors;

import java.util.LinkedHashMap;
import java.util.Map;

public class EntitlementErrorCode implements ErrorCodeInterface {
    private static final String NO_LICENSE_FOUND = "noLicenseFound";
    private static final String NOT_AUTHORIZED = "notAuthorized";
    private static final String LICENSE_QUOTA_EXCEEDED = "licenseQuotaExceeded";
    private static final String LICENSE_NOT_ACTIVE = "licenseNotActive";
    private static final String LICENSE_EXPIRED = "licenseExpired";
    private static final String LICENSE_VALIDITY_NOT_STARTED = "licenseValidityNotStarted";
    private static final String CONSUMPTION_LIMIT_EXCEEDED = "consumptionLimitExceed";
    private static final String MAX_CONCURRENT_SESSION_EXCEEDED = "maxConcurrentSessionsExceed";
    private static final String LEASE_ID_NOT_MATCHING = "leaseIdNotMatching";
    private static final String LICENSE_ANCHOR_MISSING = "licenseAnchorMissing";
    private static final String LICENSE_ANCHOR_NOT_MATCHING = "licenseAnchorsNotMatching";

    private static final String DEFAULT = "default";
    
    private static final String SAAS_01 = "SAAS01";
    private static final String SAAS_07 = "SAAS07";
    private static final String SAAS_08 = "SAAS08";
    private static final String V207 = "V207";
    private static final String V299 = "V299";

    /**
     * Raw name as passed in, kept even when it is not a table key; returned by getErrorTitle and
     * toString, and null when null was passed.
     */
    private final String errorCode;
    /**
     * Key actually used for lookups, always one present in the table when the constructor ran.
     */
    private final String errorType;
    
    /**
     * LinkedHashMap keeps the insertion order below, so iteration yields entries in declared
     * order. Several names share one pair, e.g. both consumption and concurrent-session limits
     * give SAAS07 and V207.
     */
    private static Map<String, String[]> entitlementErrorList = new LinkedHashMap<String, String[]>();
    
    static {
        entitlementErrorList.put(NO_LICENSE_FOUND, new String[] { SAAS_01, "V201" });
        entitlementErrorList.put(NOT_AUTHORIZED, new String[] { SAAS_01, "V202" });
        entitlementErrorList.put(LICENSE_QUOTA_EXCEEDED, new String[] { SAAS_01, "V203" });
        entitlementErrorList.put(LICENSE_NOT_ACTIVE, new String[] { SAAS_01, "V204" });
        entitlementErrorList.put(LICENSE_EXPIRED, new String[] { "SAAS05", "V205" });
        entitlementErrorList.put(LICENSE_VALIDITY_NOT_STARTED, new String[] { "SAAS06", "V206" });
        entitlementErrorList.put(CONSUMPTION_LIMIT_EXCEEDED, new String[] { SAAS_07, V207 });
        entitlementErrorList.put(MAX_CONCURRENT_SESSION_EXCEEDED, new String[] { SAAS_07, V207 });
        entitlementErrorList.put(LEASE_ID_NOT_MATCHING, new String[] { SAAS_08, V299 });
        entitlementErrorList.put(LICENSE_ANCHOR_MISSING, new String[] { SAAS_08, V299 });
        entitlementErrorList.put(LICENSE_ANCHOR_NOT_MATCHING, new String[] { SAAS_08, V299 });
        entitlementErrorList.put(DEFAULT, new String[] { SAAS_08, "V999" });
    }

    /**
     * Returns the shared static map itself, so changes made through it affect lookups by every
     * instance.
     */
    public static Map<String, String[]> getEntitlementErrorList() {
        return entitlementErrorList;
    }

    public EntitlementErrorCode(final String errorType) {
        // Exact, case-sensitive match: "licenseExpired" selects its own entry, while
        // "LicenseExpired" or null falls to "default", giving V999 and SAAS08.
        if (entitlementErrorList.containsKey(errorType)) {
            this.errorType = errorType;
        } else {
            this.errorType = DEFAULT;
        }
        this.errorCode = errorType;
    }

    @Override
    public String getErrorTitle() {
        return this.errorCode;
    }

    @Override
    public String getError() {
        // Index 1 is the code; for "licenseExpired" this yields "V205".
        return entitlementErrorList.get(this.errorType)[1];
    }

    @Override
    public String getErrorCodeMessage() {
        // Index 0 is the message key; for "licenseExpired" this yields "SAAS05".
        return entitlementErrorList.get(this.errorType)[0];
    }

    @Override
    public String toString() {
        return this.errorCode;
    }
}
