package com.ti.et.phoenix.license.model;

import java.time.Instant;

/**
 * Generic class to hold authentication and license data together.
 */
public class LicenseStoreData {

    /**
     * Singleton Instance.
     */
    private static LicenseStoreData inst;

    /**
     * Authentication data.
     */
    private AuthTokenData authTokenData;

    /**
     * License Data.
     */
    private LicenseData licenseData;

    /**
     * Public Key Data.
     */
    private PKData pkData;

    /**
     * Entitlement Information.
     */
    private final EntitlementInformation entInfo;

    /**
     * Whether the Auth Token Data has been set since the last reset.
     */
    private boolean tokenUpdated;

    /**
     * Constructor.
     */
    private LicenseStoreData() {
        entInfo = new EntitlementInformation();
    }

    /**
     * Gets the singleton instance for the LicenseStoreData object.
     *
     * @return singleton instance for the LicenseStoreData object.
     */
    public static synchronized LicenseStoreData getInstance() {
        // The method is synchronized, so concurrent first calls share one instance. Later field
        // updates are not synchronized.
        if (inst == null) {
            inst = new LicenseStoreData();
        }
        return inst;
    }

    /**
     * Gets the Authentication token data.
     *
     * @return Authentication token data.
     */
    public AuthTokenData getAuthTokenData() {
        return authTokenData;
    }

    /**
     * Gets the license data.
     *
     * @return License data.
     */
    public LicenseData getLicenseData() {
        return licenseData;
    }

    /**
     * Gets the Public Key Data.
     *
     * @return Public Key Data.
     */
    public PKData getPKData() {
        return pkData;
    }

    /**
     * Gets the entitlement information.
     *
     * @return Entitlement information.
     */
    public EntitlementInformation getEntitlementInformation() {
        return entInfo;
    }

    /**
     * Sets the Authentication token data.
     *
     * @param authTokenData Authentication token data
     */
    public void setAuthTokenData(final AuthTokenData authTokenData) {
        // set the authToken updated state.
        tokenUpdated = true;
        // Only this setter raises tokenUpdated. The setData overloads replace the token without
        // touching the flag.
        this.authTokenData = authTokenData;

        // update the Entitlement login information.
        updateEntitlementInformation(authTokenData);
    }

    /**
     * Set the license data.
     *
     * @param licenseData License data.
     */
    public void setLicenseData(final LicenseData licenseData) {
        this.licenseData = licenseData;

        // update the Entitlement login information.
        updateEntitlementInformation(licenseData);
    }

    /**
     * Gets the authentication token updated state/.
     *
     * @return true if the authentication token has been set since the last reset.
     */
    public boolean isTokenUpdated() {
        return tokenUpdated;
    }

    /**
     * Update entitlement information using the AuthToken data.
     *
     * @param token Authentication token data.
     */
    void updateEntitlementInformation(final AuthTokenData token) {
        entInfo.updateAuthTokenData(token);
    }

    /**
     * Update entitlement information using the License data.
     *
     * @param license License data.
     */
    void updateEntitlementInformation(final LicenseData license) {
        entInfo.updateLicenseData(license);
    }

    /**
     * Update entitlement information using the AuthToken data and License Data.
     *
     * @param token Authentication token data.
     * @param license License data
     */
    void updateEntitlementInformation(final AuthTokenData token, final LicenseData license) {
        // Token first, then license. The two updates are independent, so the order has no effect.
        updateEntitlementInformation(token);
        updateEntitlementInformation(license);
    }

    /**
     * Set the authTokenData and License Data.
     *
     * @param authTokenData Authentication token data
     * @param licenseData License Data
     */
    public void setData(final AuthTokenData authTokenData, final LicenseData licenseData) {
        // Unlike setAuthTokenData, this leaves tokenUpdated unchanged. It also does not change
        // pkData.
        this.authTokenData = authTokenData;
        this.licenseData = licenseData;

        // update the Entitlement login information.
        updateEntitlementInformation(authTokenData, licenseData);
    }

    /**
     * Set the authTokenData, license Data and Public Key data.
     *
     * @param authTokenData Authentication token data
     * @param licenseData License Data
     * @param pkData Public Key data
     */
    public void setData(final AuthTokenData authTokenData, final LicenseData licenseData, final PKData pkData) {
        this.authTokenData = authTokenData;
        this.licenseData = licenseData;
        this.pkData = pkData;

        // update the Entitlement login information.
        updateEntitlementInformation(authTokenData, licenseData);
    }

    /**
     * Clear out the data. Entitlement information and the token updated flag are kept.
     */
    public void clearData() {
        // The entitlement information keeps its references to the previous token and license. Its
        // getters still report the old values until new data is set.
        authTokenData = null;
        licenseData = null;
        pkData = null;
    }

    /**
     * Provide the time of the last refresh to the Entitlement information.
     *
     * @param instant Time of the last Refresh.
     */
    public void setLastRefreshTime(final Instant instant) {
        entInfo.setLastRefresh(instant);

    }

    /**
     * Reset the token update status.
     */
    public void restoreTokenUpdated() {
        // Clears the flag raised by setAuthTokenData. The stored token is left in place.
        tokenUpdated = false;
    }
}
