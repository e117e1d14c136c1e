package com.ti.et.phoenix.license.model;

import com.ti.et.phoenix.license.consumption.LicenseResponse;

/**
 * License data.
 */
public class LicenseData {
    /**
     * License token property tag.
     */
    public static final String LICENSE_TOKEN_TAG = "license_token";

    /**
     * Subscription end date.
     */
    private long ibe;

    /**
     * Subscription start date.
     */
    private long ibb;

    /**
     * Session end time.
     */
    private long exp;

    /**
     * Time session start.
     */
    private long iat;

    /**
     * License ID.
     */
    private String jti;

    /**
     * JWT ISS.
     */
    private String iss;

    /**
     * Session refresh time.
     */
    private long rfr;

    /**
     * Original response string.
     */
    private String originalResponse;

    /**
     * Offline expiration supported?
     */
    private boolean offSessExp;

    /**
     * Constructor.
     */
    public LicenseData() {
    }

    /**
     * Constructor using License Response.
     *
     * @param licenseResponse License response containing access token details.
     */
    public LicenseData(final LicenseResponse licenseResponse) {

        // The fields are copied as given. No check is made that ibb precedes ibe or that iat
        // precedes exp.
        ibe = licenseResponse.getIBE();
        ibb = licenseResponse.getIBB();
        exp = licenseResponse.getEXP();
        iat = licenseResponse.getIAT();
        jti = licenseResponse.getJTI();
        rfr = licenseResponse.getRFR();
        iss = licenseResponse.getISS();
        // offSessExp is not taken from the response. It stays false until setOffSessExp is called.
        originalResponse = licenseResponse.getLicenseRestResponse();
    }

    /**
     * @return Subscription end date.
     */
    public long getIBE() {
        return ibe;
    }

    /**
     * @return Subscription start date.
     */
    public long getIBB() {
        return ibb;
    }

    /**
     * @return Session end time.
     */
    public long getEXP() {
        return exp;
    }

    /**
     * @return Time session start.
     */
    public long getIAT() {
        return iat;
    }

    /**
     * @return Session ID.
     */
    public String getJTI() {
        return jti;
    }

    /**
     * @return Time to refresh.
     */
    public long getRFR() {
        return rfr;
    }

    /**
     * @return Original license response.
     */
    public String getOriginalResponse() {
        return originalResponse;
    }

    /**
     * @return is offline expiration supported.
     */
    public boolean isOffSessExp() {
        return offSessExp;
    }

    /**
     * @param offSessExp Flag to indicate if off line session expiration is supported.
     */
    public void setOffSessExp(final boolean offSessExp) {
        this.offSessExp = offSessExp;
    }

    /**
     * JWT Claim.
     *
     * @return JWT Claim
     */
    public String getISS() {
        return iss;
    }

    /**
     * Setter for ibe.
     *
     * @param ibe New value for ibe
     */
    protected void setIBE(final long ibe) {
        this.ibe = ibe;
    }

    /**
     * Setter for ibb.
     *
     * @param ibb New value for ibb
     */
    protected void setIBB(final long ibb) {
        this.ibb = ibb;
    }

    /**
     * Setter for exp.
     *
     * @param exp New value for exp
     */
    protected void setEXP(final long exp) {
        this.exp = exp;
    }

    /**
     * Setter for iat.
     *
     * @param iat New value for iat
     */
    protected void setIAT(final long iat) {
        this.iat = iat;
    }

    /**
     * Setter for JTI.
     *
     * @param jti New value for JTI
     */
    protected void setJTI(final String jti) {
        this.jti = jti;
    }

    /**
     * Setter for ISS.
     *
     * @param iss New value for ISS
     */
    protected void setISS(final String iss) {
        this.iss = iss;
    }

    /**
     * Setter for rfr.
     *
     * @param rfr New value for rfr
     */
    protected void setRFR(final long rfr) {
        this.rfr = rfr;
    }

    /**
     * Setter for original response.
     *
     * @param originalResponse New value for originalResponse
     */
    protected void setOriginalResponse(final String originalResponse) {
        this.originalResponse = originalResponse;
    }

    /**
     * Get the original response formatted as a property.
     *
     * @return Original response formatted as a property.
     */
    public String getOriginalResponseAsProperty() {
        // Needs a non-null originalResponse, because concat throws on a null argument. The result
        // has the form license_token=<response>.
        return LICENSE_TOKEN_TAG.concat("=").concat(originalResponse);
    }

    /**
     * Get the refresh period.
     *
     * @return Difference between RFR and IAT values.
     */
    public long getRefreshPeriod() {
        long refreshPeriod = 0;

        // only attempt if RFR is bigger than IAT.
        if (rfr > iat) {
            // Whole seconds between refresh time and issue time. For example, iat 1000 and rfr
            // 4600 gives 3600. It is 0 when rfr is not after iat.
            refreshPeriod = rfr - iat;
        }

        return refreshPeriod;
    }

}
