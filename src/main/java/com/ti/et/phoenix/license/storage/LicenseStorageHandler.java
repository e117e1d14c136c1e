/*
 * Saves and restores stored license data. On save, the public-key, license and auth-token property
 * strings are joined, Base64-encoded and passed to the shared file manager. On read, the file
 * bytes go through Base64 decoding, Properties parsing, public-key validation, auth-token
 * validation, decoder setup and license validation, in that order, and each stage runs only if the
 * stage before it produced a value. A successful read places all three results in the
 * LicenseStoreData singleton. The constructor sets the path on the shared TILicenseFileManagement
 * instance, so the handler built most recently decides which file every handler uses.
 */
package com.ti.et.phoenix.license.storage;

import com.ti.et.phoenix.license.authorization.AuthorizationResponse;
import com.ti.et.phoenix.license.config.LicenseConfig;
import com.ti.et.phoenix.license.config.hw.HardwareID;
import com.ti.et.phoenix.license.consumption.LicenseResponse;
import com.ti.et.phoenix.license.exceptions.TIJWTDecoderException;
import com.ti.et.phoenix.license.json.TIJsonAPI;
import com.ti.et.phoenix.license.json.TIJsonObject;
import com.ti.et.phoenix.license.jwt.PublicKeyResponse;
import com.ti.et.phoenix.license.jwt.TIJWTDecoderAPI;
import com.ti.et.phoenix.license.model.AuthTokenData;
import com.ti.et.phoenix.license.model.LicenseData;
import com.ti.et.phoenix.license.model.LicenseStoreData;
import com.ti.et.phoenix.license.model.PKData;

import java.io.IOException;
import java.io.StringReader;
import java.time.Instant;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LicenseStorageHandler {

    private static final Logger LOG = Logger.getLogger(LicenseStorageHandler.class.getName());
    private final TILicenseFileManagement fileHandler;
    /**
     * Lets logReadError emit one SEVERE message per handler instance; it is never reset, so later
     * calls on the same instance log nothing.
     */
    private boolean logReadError = false;

    public LicenseStorageHandler(String filePath) {
        this.fileHandler = TILicenseFileManagement.getInstance();
        fileHandler.setAcctPath(filePath);
    }

    /**
     * Throws a single Severe log messages for errors when trying to save/read
     * data. This is used to minimize the level of logs sent whenever there is a
     * known situation.
     */
    private void logReadError(String logInfo) {
        // In readLicenseInfo one failure also triggers every later stage's else branch, so without
        // this guard a single bad read would log several SEVERE lines; only the first, which names
        // the stage that actually failed, is written.
        if (!logReadError) {
            LOG.log(Level.SEVERE, logInfo);
            logReadError = true;
        }
    }

    /**
     * In this class it is used when validating a stored license.
     */
    Instant getCurrentInstant() {
        // Passed to LicenseResponse.validateLicense as the reference time for checking the stored
        // license.
        Instant instant = Instant.now();
        LOG.log(Level.FINEST, "Instant: " + new Date(instant.toEpochMilli()));
        return instant;
    }

    /**
     * readLicenseInfo decodes the stored license token only after this returns true, using the
     * public key just read back from the file.
     */
    boolean initializeDecoder(PKData pkData) {
        return LicenseConfig.getInstance().initializeJWTDecoder(pkData);
    }

    /* Section used to save data */
    protected String generatePropertiesString(
             AuthTokenData authData, LicenseData licenseData,
             PKData pkData) {
        String output = null;
        // If any of the three inputs is null, the result is null, and saveLicenseInfo then writes
        // nothing.
        if ((authData != null) && (licenseData != null) && (pkData != null)) {
            StringBuffer propertiesOutput = new StringBuffer();
            // Each block goes on its own line so Properties.load can later read them back as one
            // key set; if two blocks share a key, the later block's value wins on load.
            propertiesOutput.append(pkData.getPKPropertiesString());
            propertiesOutput.append('\n').append(licenseData.getOriginalResponseAsProperty());
            propertiesOutput.append('\n').append(authData.getAuthTokenPropertiesString());
            output = propertiesOutput.toString();
        }
        return output;
    }

    protected byte[] base64Encode(byte[] dataToEncode) {
        return Base64.getEncoder().encode(dataToEncode);
    }

    /* Section used to read data */
    protected byte[] base64Decode(byte[] dataToDecode) {
        byte[] output = null;
        try {
            // Malformed Base64 gives an empty array rather than an exception, and readLicenseInfo
            // treats that the same as an empty file.
            output = Base64.getDecoder().decode(dataToDecode);
        } catch (IllegalArgumentException ex) {
            LOG.log(Level.FINEST, "File data invalid: " + ex.getMessage());
            output = new byte[0];
        }
        return output;
    }

    protected LicensePropertiesObject convertStringToProperties(byte[] propertyData) {
        LicensePropertiesObject obj = null;
        if (propertyData != null) {
            // Uses the platform default charset, as saveLicenseInfo does when it calls getBytes.
            String propString = new String(propertyData);
            try {
                Properties props = new Properties();
                props.load(new StringReader(propString));
                // Text with no key/value entries, such as only blank or comment lines, yields
                // null, the same as a read failure.
                if (!props.isEmpty()) {
                    obj = new LicensePropertiesObject(props);
                } else {
                    LOG.log(Level.FINEST, "Empty properties");
                }
            } catch (IOException ex) {
                LOG.log(Level.FINEST, "Unable to read properties");
            }
        }
        return obj;
    }

    protected PKData generatePKDataFromFile(LicensePropertiesObject propObject) {
        PKData pkData = null;
        // The PublicKeyResponse is built from the whole property set; if validatePK fails, null is
        // returned and readLicenseInfo stops before reading the auth token.
        PublicKeyResponse response = new PublicKeyResponse(propObject);
        if (response.validatePK()) {
            pkData = new PKData(response);
        }
        return pkData;
    }

    protected AuthTokenData generateAuthDataFromFile(LicensePropertiesObject propObject) {
        AuthTokenData authData = null;
        // Built from the same property set as the public key; a failed token check returns null,
        // so the decoder is never initialized.
        AuthorizationResponse auth = new AuthorizationResponse(propObject);
        if (auth.validateAuthorizationToken()) {
            authData = new AuthTokenData(auth);
        }
        return authData;
    }

    protected TIJsonObject decodeResponse(String responseString) throws TIJWTDecoderException {
        TIJsonObject responseObject = null;
        // Decode the license response.
        Map decodedLicense = TIJWTDecoderAPI.decodeToken(responseString);
        if (decodedLicense != null) {
            responseObject = TIJsonAPI.parseMapToJson(decodedLicense, responseString);
        }
        return responseObject;
    }

    protected LicenseData generateLicenseDataFromFile(LicensePropertiesObject propObject, HardwareID hwId) {
        LicenseData licenseData = null;

        // A missing "license_token" key comes back as "", so no decode is attempted and the method
        // returns null.
        String licTokenRead = propObject.getPropertyStringValueByKey("license_token");

        if (!licTokenRead.isEmpty()) {
            LOG.log(Level.FINEST, "Read License: " + licTokenRead);
            try {
                TIJsonObject responseObject = decodeResponse(licTokenRead);
                if (responseObject != null) {
                    LicenseResponse licResponse = new LicenseResponse(responseObject);
                    // The license must pass validation for this hardware ID at the current
                    // instant; otherwise null is returned.
                    if (licResponse.validateLicense(hwId, this.getCurrentInstant())) {
                        licenseData = new LicenseData(licResponse);

                        // The offline-expiration flag is copied only when the decoded claims
                        // contain it; otherwise LicenseData keeps its own value.
                        if (responseObject.containsKey(TIJWTDecoderAPI.getOfflineExpirationKey())) {
                            licenseData.setOffSessExp(responseObject.getJsonBooleanValueByKey(TIJWTDecoderAPI.getOfflineExpirationKey()));
                        }
                    }
                } else {
                    LOG.log(Level.FINEST, "TI_MissingFiles. No response could be read");
                }
            } catch (TIJWTDecoderException ex) {
                // Decoding failures are logged at FINEST only and yield null, so readLicenseInfo
                // reports "Stored information invalid - 3".
                LOG.log(Level.FINEST, "TI_MissingFiles: Error Decoding License");
            }
        }

        return licenseData;
    }

    /**
     * This method saves the account data, Base64 encoded, in the configured
     * account file.
     *
     * @return true if the save procedure is successful
     */
    public boolean saveLicenseInfo(AuthTokenData authData, LicenseData licenseData,
             PKData pkData) {
        boolean result = false;
        String propertiesStr = generatePropertiesString(authData, licenseData, pkData);

        if (propertiesStr != null) {
            // getBytes uses the platform default charset, matching the new String(...) call on the
            // read side.
            byte[] encodedData = base64Encode(propertiesStr.getBytes());
            // False when no path is set, when the file can't be created or written, or when
            // writing throws.
            result = this.fileHandler.saveAcctFile(encodedData);
        } else {
            LOG.log(Level.FINEST, "Invalid save parameters");
        }

        return result;
    }

    /**
     * This method reads the Base64 encoded account data and validates the
     * stored license.
     *
     * @return true if the read procedure is successful
     */
    public boolean readLicenseInfo(HardwareID hwId) {
        boolean readResult = false;
        byte[] rawData = null;
        byte[] decodedData = null;
        LicensePropertiesObject propObject = null;
        PKData pkData = null;
        AuthTokenData authData = null;
        boolean decoderInst = false;
        LicenseData licData = null;

        // Read data and decode (if any)
        rawData = this.fileHandler.readAcctFile();
        // readAcctFile returns an empty array rather than null on each of its failure paths, so
        // this length check covers a missing path, an unreadable file and I/O errors.
        if (rawData.length > 0) {
            decodedData = this.base64Decode(rawData);
        } else {
            logReadError("Unable to read data from file");
        }

        // Convert string into a properties object
        if (decodedData != null && decodedData.length > 0) {
            propObject = this.convertStringToProperties(decodedData);
        } else {
            logReadError("Stored informaiton invalid");
        }

        if (propObject != null) {
            pkData = this.generatePKDataFromFile(propObject);
        } else {
            logReadError("Data does not match expected format");
        }

        // Convert information into objects
        if (pkData != null) {
            // The auth token is read from the same properties only after the public key has
            // validated.
            authData = this.generateAuthDataFromFile(propObject);
        } else {
            logReadError("Stored information invalid - 1");
        }

        if (authData != null) {
            LOG.log(Level.FINEST, "Read Auth: " + authData.getAuthTokenPropertiesString());
            // The JWT decoder is set up only once both the public key and the auth token are
            // valid.
            decoderInst = this.initializeDecoder(pkData);
        } else {
            logReadError("Stored information invalid - 2");
        }

        if (decoderInst) {
            licData = this.generateLicenseDataFromFile(propObject, hwId);
        } else {
            logReadError("TI_MissingFiles. Unnable to set up decoder");
        }

        if (licData != null) {
            // LicenseStoreData is changed only when the whole chain succeeds; a failed read leaves
            // it untouched.
            readResult = true;
            // Save read data in storage instance
            LicenseStoreData.getInstance().setData(authData, licData, pkData);
        } else {
            logReadError("Stored information invalid - 3");
        }

        return readResult;
    }

    /**
     * This method deletes the account file.
     *
     * @return true if the file deletion procedure is successful
     */
    public boolean deleteLicenseInfo() {
        // Also tries to remove the file's parent folder; see deleteAcctFile.
        return this.fileHandler.deleteAcctFile();
    }
}
