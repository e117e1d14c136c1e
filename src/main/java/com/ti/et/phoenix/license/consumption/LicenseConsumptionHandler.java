/*
 * Runs one license-consumption round trip. initLicenseConsumptionFlow builds bearer-token headers
 * and a query-string URL from the configured endpoint, feature name and hardware fingerprint.
 * executeLicenseProcess then posts that URL through the REST creator, decodes the returned JWT
 * claims into a json object, rejects claims that carry an error key, checks the license fields
 * against the fingerprint, and returns them as a LicenseData model. Each step is a protected
 * method that can be overridden on its own. Network failures caught here get CLOSE_ACTION, and the
 * other failures raised or rethrown here carry SIGNOUT_ACTION.
 */
package com.ti.et.phoenix.license.consumption;

import com.ti.et.phoenix.license.config.LicenseConfig;
import com.ti.et.phoenix.license.config.hw.HardwareID;
import com.ti.et.phoenix.license.errors.LicenseErrorAction;
import com.ti.et.phoenix.license.errors.LicenseErrorCode;
import com.ti.et.phoenix.license.exceptions.LicenseConsumptionException;
import com.ti.et.phoenix.license.exceptions.RestException;
import com.ti.et.phoenix.license.exceptions.TIJWTDecoderException;
import com.ti.et.phoenix.license.exceptions.TIJsonException;
import com.ti.et.phoenix.license.exceptions.TILicenseException;
import com.ti.et.phoenix.license.json.TIJsonAPI;
import com.ti.et.phoenix.license.json.TIJsonObject;
import com.ti.et.phoenix.license.jwt.TIJWTDecoderAPI;
import com.ti.et.phoenix.license.model.AuthTokenData;
import com.ti.et.phoenix.license.model.LicenseData;
import com.ti.et.phoenix.license.rest.TIRestCreator;
import com.ti.et.phoenix.license.utils.TILicenseUtils;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Manages the license consumption flow
 */
public class LicenseConsumptionHandler {

    private static final Logger LOG = Logger.getLogger(LicenseConsumptionHandler.class.getName());

    /**
     * Sent unencoded as the consumptionMode query value on every request.
     */
    private static final String CONSUMPTION_MODE = "cache";

    /**
     * Generates the url for license consumption
     *
     * @param id
     *            The hardware id
     * @return The generate URL
     * @throws LicenseConsumptionException
     */
    protected String generateRequestURL(HardwareID id) throws LicenseConsumptionException {
        // 22 is only the initial capacity; the buffer grows as the endpoint and the encoded values
        // are appended.
        StringBuffer urlText = new StringBuffer(22);
        String HWID = id.getHWIDString();

        // A missing fingerprint fails before any config lookup, so no URL is ever built without
        // the hw parameter.
        if (HWID == null) {
            LOG.log(Level.FINEST, "Cannot obtain figerprint");
            throw new LicenseConsumptionException(LicenseErrorCode.TI_FINGERPRINTERROR,
                "Cannot obtain fingerprint", LicenseErrorAction.SIGNOUT_ACTION);
        }

        try {
            urlText.append(LicenseConfig.getInstance().obtainLicenseEndpoint());

            // Feature name, consumption mode and fingerprint go in the query string
            urlText.append('?').append(TILicenseUtils.encode(LicenseConfig.getInstance().getFeatureName()));
            // With endpoint E, feature F and fingerprint H the result is
            // E?enc(F)&consumptionMode=cache&hw=enc(H), where the feature name is a bare key with
            // no value.
            urlText.append("&consumptionMode=").append(CONSUMPTION_MODE);
            urlText.append("&hw=").append(TILicenseUtils.encode(HWID));

        } catch (UnsupportedEncodingException e) {
            // Only the encoding calls can throw this; it is wrapped as TI_LICENSEERROR with the
            // original cause kept.
            LOG.log(Level.FINEST, "Cannot generate License Consumption URL: " + e.getMessage());

            throw new LicenseConsumptionException(LicenseErrorCode.TI_LICENSEERROR,
                "Cannot generate License consumption URL", LicenseErrorAction.SIGNOUT_ACTION, e);
        }

        // The logged URL includes the encoded fingerprint.
        LOG.log(Level.FINEST, "License Consumption URL: " + urlText.toString());

        return urlText.toString();
    }

    /**
     * Generates the required headers for the license consumption
     *
     * @param access_data
     *            The access token information
     * @return The header map
     */
    protected Map<String, String> generateHeader(AuthTokenData access_data) {
        // LinkedHashMap keeps insertion order, so the REST creator receives the headers in the
        // order they are put here.
        Map<String, String> headers = new LinkedHashMap<>();

        headers.put("Content-Type", "application/x-www-form-urlencoded");
        // If getAccessToken returns null, string concatenation sends the literal "Bearer null"
        // rather than failing here.
        headers.put("Authorization", "Bearer " + access_data.getAccessToken());
        headers.put("Cache-Control", "no-cache");

        return headers;
    }

    /**
     * Retrieves the license token
     */
    protected String obtainLicenseToken(String url, Map<String, String> headers, TIRestCreator creator)
        throws RestException, TIJsonException {

        // The REST creator is passed in rather than fetched, so the flow can run against another
        // creator instance.
        return creator.executePostCallToken(url, headers);
    }

    /**
     * Converts the json response to LicenseResponse object
     */
    protected LicenseResponse convertJsonToResponse(TIJsonObject response) {

        return new LicenseResponse(response);
    }

    /**
     * Decode the license token
     */
    protected TIJsonObject decodeResponse(String license_token) throws TIJWTDecoderException {
        // Stays null when the decoder returns no claim map, and executeLicenseProcess turns that
        // null into TI_TOKENFORMATERROR.
        TIJsonObject decoded_token = null;

        // Get the claims inside the token
        Map<String, Object> response = TIJWTDecoderAPI.decodeToken(license_token);

        // Obtain license data
        if (response != null) {
            // The raw token is passed along with the claims when building the json object.
            decoded_token = TIJsonAPI.parseMapToJson(response, license_token);
        }

        return decoded_token;
    }

    /**
     * Verify that the response contains no error entries
     */
    protected boolean isValidResponse(TIJsonObject response) {

        // Rejects the claims if any key contains the case-sensitive substring "error", for example
        // "F_errorCode".
        return LicenseValidator.validateLicenseElements(response);
    }

    /**
     * Verify against local validation data
     */
    protected boolean isValidLicense(LicenseResponse response, HardwareID HWID) {

        // Checks for a non-empty lic, an hw matching this fingerprint, a true feature-name claim,
        // non-empty iss and jti, and positive ibb, ibe, iat, exp and rfr; the dates are not
        // compared with the current time here.
        return response.isValidLicense(HWID);
    }

    /**
     * Maps the LicenseResponse to the LicenseData model
     */
    protected LicenseData convertResponseToModel(LicenseResponse response) {

        LicenseData license = new LicenseData(response);

        return license;
    }

    /**
     * Sets the error action of a license exception
     */
    protected void manageLicenseException(TILicenseException e) {
        // Only TI_NETWORKFAILURE maps to CLOSE_ACTION; every other code maps to SIGNOUT_ACTION.
        if (e.getErrorCode().equals(LicenseErrorCode.TI_NETWORKFAILURE)) {

            e.setErrorAction(LicenseErrorAction.CLOSE_ACTION);

        } else {

            e.setErrorAction(LicenseErrorAction.SIGNOUT_ACTION);
        }
    }

    /**
     * Execute the consumption flow
     *
     * @throws TILicenseException
     */
    protected LicenseData executeLicenseProcess(AuthTokenData authToken, HardwareID HWID, String url,
        Map<String, String> header, TIRestCreator restCreator) throws TILicenseException {
        String tokenResponse = "";
        TIJsonObject tokenJson = null;

        // Execute the consumption
        try {
            // Retrieve LICENSE response
            tokenResponse = obtainLicenseToken(url, header, restCreator);

            // Decode the token (JWT Token)
            tokenJson = decodeResponse(tokenResponse);

        } catch (RestException | TIJsonException e) {
            // The caught exception is changed in place and rethrown as the same type, so callers
            // see the original error code with the adjusted action.
            manageLicenseException(e);
            throw e;

        } catch (TIJWTDecoderException e) {
            LOG.log(Level.FINEST, "Error Decoding License");
            // Decoder failures are reported as a token format error, with the decoder exception
            // kept as the cause.
            throw new LicenseConsumptionException(LicenseErrorCode.TI_TOKENFORMATERROR,
                "Invalid response param", LicenseErrorAction.SIGNOUT_ACTION, e);
        }

        // Null here means the decoder returned no claims at all.
        if (tokenJson != null) {

            // The error-key check runs before a LicenseResponse is built, so server-reported
            // errors keep their own code instead of failing field validation.
            if (isValidResponse(tokenJson)) {

                // Convert object to LicenseResponse
                LicenseResponse response = convertJsonToResponse(tokenJson);

                // Validate object
                if (isValidLicense(response, HWID)) {
                    // Convert to model
                    return convertResponseToModel(response);

                } else {
                    // throw an error
                    LOG.log(Level.FINEST, "Invalid Response in Consumption");
                    // The token decoded cleanly but failed the lic, fingerprint, feature or
                    // timestamp checks.
                    throw new LicenseConsumptionException(LicenseErrorCode.TI_TOKENFORMATERROR,
                        "Invalid response param", LicenseErrorAction.SIGNOUT_ACTION);
                }

            } else {
                LOG.log(Level.FINEST, "Error Response in Consumption");
                // The error code comes from the claim named after the feature plus "_errorCode";
                // with feature F it reads "F_errorCode".
                throw new LicenseConsumptionException((tokenJson
                    .getJsonStringValueByKey(LicenseConfig.getInstance().getFeatureName() + "_errorCode")),
                    "Account does not have access to license", LicenseErrorAction.SIGNOUT_ACTION);
            }

        } else {
            // Reached when decodeResponse returned null rather than throwing.
            LOG.log(Level.FINEST, "No valid license");
            throw new LicenseConsumptionException(LicenseErrorCode.TI_TOKENFORMATERROR, "Invalid response param",
                LicenseErrorAction.SIGNOUT_ACTION);
        }
    }

    /**
     * Manages the first step in the Consumption flow
     *
     * @throws TILicenseException
     */
    public LicenseData initLicenseConsumptionFlow(AuthTokenData authToken) throws TILicenseException {

        // http headers
        Map<String, String> header = generateHeader(authToken);

        // Retrieve HWID information & URL Request
        String url = generateRequestURL(LicenseConfig.getInstance().getHardwareID());

        // The hardware ID is fetched from config a second time, so the URL and the validation rely
        // on the config returning the same fingerprint on both calls.
        return executeLicenseProcess(authToken, LicenseConfig.getInstance().getHardwareID(), url, header,
            TIRestCreator.getInstance());
    }

}
