package com.ti.et.phoenix.license.consumption;

import com.ti.et.phoenix.license.config.hw.HardwareID;
import com.ti.et.phoenix.license.json.TIJsonObject;
import com.ti.et.phoenix.license.model.LicenseData;

import java.time.Instant;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handles the validation of license elements during license process flow
 */
public class LicenseValidator {

    private static final Logger LOG = Logger.getLogger(LicenseValidator.class.getName());

    /**
     * All static (no instance)
     */
    private LicenseValidator() {
        // All static methods
    }

    /**
     * Validates current date in the license period
     */
    private static boolean validateGeneralDates(LicenseData licenseData, Instant currentTime) {
        // Defaults to valid; only a null time or a time outside the period clears it.
        boolean valid = true;

        // First, check if UTC is present
        if (currentTime != null) {

            LOG.log(Level.FINEST, "Now: " + new Date(currentTime.toEpochMilli()));

            // Then, check dates
            Instant startLicense = Instant.ofEpochSecond(licenseData.getIBB());
            LOG.log(Level.FINEST, "License Start: " + new Date(startLicense.toEpochMilli()));

            Instant endLicense = Instant.ofEpochSecond(licenseData.getIBE());
            LOG.log(Level.FINEST, "License End: " + new Date(endLicense.toEpochMilli()));

            // The period includes both ends: a time equal to IBB or IBE is still valid.
            if (currentTime.isBefore(startLicense) || currentTime.isAfter(endLicense)) {
                LOG.log(Level.FINEST, "License Invalid");
                valid = false;
            }

        } else {
            LOG.log(Level.FINEST, "Missing parameters for validation");
            valid = false;
        }

        return valid;
    }

    /**
     * Validates the presence of important elements in the license object
     */
    public static boolean validateLicenseInformation(LicenseData licenseData, HardwareID HWID) {
        LOG.log(Level.FINEST, "Validate License Data");
        boolean valid = true;

        // The fingerprint, LIC and feature checks apply only to LicenseResponse; a plain
        // LicenseData skips them and is judged on the common claims alone.
        if (licenseData instanceof LicenseResponse) {

            // Check LIC parameter
            valid = ((LicenseResponse)licenseData).getLic() != null
                && !((LicenseResponse)licenseData).getLic().isEmpty();

            // Check HW parameter
            if (valid) {

                // HWID is only dereferenced once a non-empty hw claim is present, so a null HWID
                // fails only when the claim is set.
                if (((LicenseResponse)licenseData).getHw() == null
                    || ((LicenseResponse)licenseData).getHw().isEmpty()
                    || !(HWID.compareHWID(((LicenseResponse)licenseData).getHw()))) {
                    LOG.log(Level.FINEST, "Fingerprint invalid");
                    valid = false;
                }
            }

            // Check featureName parameter
            if (valid) {
                if (!((LicenseResponse)licenseData).isFeatureName()) {
                    LOG.log(Level.FINEST, "Feature Name invalid");
                    valid = false;
                }
            }
        }

        if (valid && (licenseData.getISS() == null || licenseData.getISS().isEmpty())) {
            valid = false;
        }

        if (valid && (licenseData.getJTI() == null || licenseData.getJTI().isEmpty())) {
            valid = false;
        }

        // Zero or negative timestamps count as missing, e.g. an absent ibb read as 0 fails here.
        if (valid && (licenseData.getIBB() <= 0L || licenseData.getIBE() <= 0L)) {
            valid = false;
        }

        if (valid && (licenseData.getIAT() <= 0L || licenseData.getEXP() <= 0L)) {
            valid = false;
        }

        // The refresh claim must be positive too, although no check in this file compares the
        // current time against it.
        if (valid && (licenseData.getRFR() <= 0L)) {
            valid = false;
        }

        return valid;
    }

    /**
     * Validate the license data in the Continue Session Flow
     */
    public static boolean validateLicenseContinueSession(LicenseData licenseData, HardwareID HWID,
        Instant currentTime) {
        LOG.log(Level.FINEST, "Continue Session Validation");
        boolean valid = true;

        // Check if Fingerprint and LIC are != null &&
        // featureName parameter is true
        if (!validateLicenseInformation(licenseData, HWID)) {
            valid = false;
        }

        // Check general dates
        if (valid && !validateGeneralDates(licenseData, currentTime)) {
            valid = false;
        }

        return valid;
    }

    /**
     * Validates the license in the refresh flow
     */
    public static boolean validateLicenseRefresh(LicenseData licenseData, HardwareID HWID, Instant currentTime) {
        LOG.log(Level.FINEST, "Refresh Validation");
        boolean valid = true;

        // Check if Fingerprint and LIC are != null &&
        // featureName parameter is true
        if (!validateLicenseInformation(licenseData, HWID)) {
            valid = false;
        }

        // Check general dates
        if (valid && !validateGeneralDates(licenseData, currentTime)) {
            valid = false;
        }

        // check if we need to have a refresh
        if (valid && currentTime != null) {
            Instant endSession = Instant.ofEpochSecond(licenseData.getEXP());
            LOG.log(Level.FINEST, "Session End: " + new Date(endSession.toEpochMilli()));

            // Past EXP the session is invalid even inside the license period, e.g. now=1000,
            // exp=900, ibe=5000 fails.
            if (currentTime.isAfter(endSession)) {
                LOG.log(Level.FINEST, "License Invalid");
                valid = false;
            }

        } else {
            LOG.log(Level.FINEST, "Missing parameters for validation");
            valid = false;
        }

        return valid;
    }

    /**
     * Check if the response token contains error codes as label
     */
    public static boolean validateLicenseElements(TIJsonObject response) {
        boolean valid = true;

        // Substring match is case sensitive: "error" anywhere in a key fails, e.g.
        // "feature_errorCode", but "Error" does not.
        for (String key : response.getJsonValues().keySet()) {

            if (key.contains("error")) {
                valid = false;
                break;
            }
        }

        return valid;
    }
}
