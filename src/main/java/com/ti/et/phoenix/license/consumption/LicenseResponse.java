package com.ti.et.phoenix.license.consumption;

import com.ti.et.phoenix.license.config.LicenseConfig;
import com.ti.et.phoenix.license.config.hw.HardwareID;
import com.ti.et.phoenix.license.json.TIJsonObject;
import com.ti.et.phoenix.license.model.LicenseData;

import java.time.Instant;

/**
 * Handles the information received as license in the license token response
 */
public class LicenseResponse extends LicenseData {

    private final String lic;

    private final String hw;

    private final boolean featureName;

    /**
     * Initialization Constructor<br>
     * The information is filled by the specific values in the response json and additional information from the LicenseData class
     */
    public LicenseResponse(TIJsonObject decodedToken) {
        // Date claims are read as ints, so they hold epoch seconds; a missing claim becomes
        // whatever the getter returns, which the validator rejects if it is not positive.
        super.setISS(decodedToken.getJsonStringValueByKey("iss"));
        super.setJTI(decodedToken.getJsonStringValueByKey("jti"));
        super.setIBB(decodedToken.getJsonIntValueByKey("ibb"));
        super.setIBE(decodedToken.getJsonIntValueByKey("ibe"));
        super.setEXP(decodedToken.getJsonIntValueByKey("exp"));
        super.setIAT(decodedToken.getJsonIntValueByKey("iat"));
        super.setRFR(decodedToken.getJsonIntValueByKey("rfr"));
        super.setOriginalResponse(decodedToken.getRestResponse());

        this.lic = decodedToken.getJsonStringValueByKey("lic");

        this.hw = decodedToken.getJsonStringValueByKey("hw");

        // The feature claim is keyed by the configured feature name and must be boolean true for
        // the license to pass validation.
        this.featureName = decodedToken.getJsonBooleanValueByKey(LicenseConfig.getInstance().getFeatureName());
    }

    /**
     * Json Response
     */
    public String getLicenseRestResponse() {

        return super.getOriginalResponse();
    }

    /**
     * Licensed features
     */
    public String getLic() {
        return lic;
    }

    /**
     * Fingerprint
     */
    public String getHw() {
        return hw;
    }

    /**
     * featureName
     */
    public boolean isFeatureName() {
        return featureName;
    }

    /**
     * Checks presence of claims, fingerprint match and feature flag only; the license period is
     * not checked here.
     */
    public boolean isValidLicense(HardwareID HWID) {

        return LicenseValidator.validateLicenseInformation(this, HWID);
    }

    /**
     * Check the validity of the license parameters
     *
     * @return True if license is valid
     */

    public boolean validateLicense(HardwareID HWID, Instant date) {

        // Adds the license-period check on top of the checks done by isValidLicense.
        return LicenseValidator.validateLicenseContinueSession(this, HWID, date);
    }

}
