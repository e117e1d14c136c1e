package com.ti.et.phoenix.license.jwt;

import com.ti.et.phoenix.license.config.LicenseConfig;
import com.ti.et.phoenix.license.errors.LicenseErrorAction;
import com.ti.et.phoenix.license.errors.LicenseErrorCode;
import com.ti.et.phoenix.license.exceptions.RestException;
import com.ti.et.phoenix.license.exceptions.TIJsonException;
import com.ti.et.phoenix.license.exceptions.TILicenseException;
import com.ti.et.phoenix.license.json.TIJsonAPI;
import com.ti.et.phoenix.license.json.TIJsonObject;
import com.ti.et.phoenix.license.model.PKData;
import com.ti.et.phoenix.license.rest.TIRestCreator;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Fetches the public key from the configured endpoint and turns the object inside its keys array
 * into PKData.
 */
public class PublicKeyHandler {

	private static final Logger LOG = Logger.getLogger(PublicKeyHandler.class.getName());

	/**
	 * generates the request URL for the configured License PK endpoint
	 * @return the request PK endpoint
	 */
	protected String generateRequestURL() {
		return LicenseConfig.getInstance().obtainPKEndpoint();
	}
	
	
	/**
	 * generates the header required to make the request for the PK Endpoint
	 * @return the header with the required value to send to the PK Endpoint
	 */
	protected Map<String,String> generateHeader() {
		Map<String,String> headerRequest = new LinkedHashMap<>();
		headerRequest.put("Content-Type", "application/x-www-form-urlencoded");
		headerRequest.put("Cache-Control", "no-cache");
		return headerRequest;
	}
	
	/**
	 * Request the PK from the Server for a given request URL and header
	 * @param requestURL to search for the resource
	 * @param headerRequest required to send a request to the server
	 * @return the information 
	 * @throws RestException when the request failed
	 * @throws TIJsonException when the request returns an invalid or null information
	 */
	protected TIJsonObject obtainPK(String requestURL, Map<String,String> headerRequest, TIRestCreator rest) throws RestException, TIJsonException {
		return rest.executeGetCall(requestURL, headerRequest);
	}
	
	/**
	 * Generate PK Data out of the response data
	 * 
	 * @param info
	 * @return PK Data in case the data is valid, null otherwise
	 * @throws TIJsonException in case there is any configuration error
	 */
	protected PublicKeyResponse managePKResponse(TIJsonObject info) throws TIJsonException {
		PublicKeyResponse resp = null;
		// The keys array arrives as its JSON text. A missing keys entry gives an empty string,
		// which leads to a null result below.
		String keys = info.getJsonStringValueByKey("keys");
		if(keys != null) {
			// Stripping the brackets turns a one-element array into the object's text. For
			// example, [{"kty":"RSA"}] becomes {"kty":"RSA"}.
			keys = keys.replace("[", "");
			keys = keys.replace("]", "");
			
			if(!keys.isEmpty()) {
				// Returns null when no handler was installed through TIJsonAPI.init. Malformed
				// text throws TIJsonException.
				TIJsonObject itemInfo = TIJsonAPI.parseStringToJson(keys);
				if(itemInfo != null) {
					resp = new PublicKeyResponse(itemInfo);
				}else {
					LOG.log(Level.FINEST, "PK response invalid");
				}
			}else {
				LOG.log(Level.FINEST, "PK response does not contain specific format");
			}
		}
		return resp;
	}
	
	/**
	 * Validate the response from the Server
	 * 
	 * @param response
	 * @return true when the response is valid to create a Public Key configuration, false otherwise
	 */
	protected boolean validatePKResponse(PublicKeyResponse response) {
		return response.validatePK();
	}
	
	/**
	 * Create a PK Data Object
	 * 
	 * @param response
	 * @return PK Data
	 */
	protected PKData createPKData(PublicKeyResponse response) {
		return new PKData(response);
	}
	
	/**
	 * Manage PK exception based in the error return value
	 * 
	 * @param e error thrown when doing the request
	 */
	protected void managePKException(TILicenseException e){
		// Network failures, including bad JSON reported by TIJsonImplementation, get CLOSE_ACTION.
		// Every other error gets SIGNOUT_ACTION.
		if(e.getErrorCode().equals(LicenseErrorCode.TI_NETWORKFAILURE)) {
			e.setErrorAction(LicenseErrorAction.CLOSE_ACTION);
		}else {
			e.setErrorAction(LicenseErrorAction.SIGNOUT_ACTION);
		}
	}
	
	/**
	 * Execute the process to request for the PK, manage the response and create a PK Object
	 * 
	 * @param requestURL required to get the  information
	 * @param headerRequest required to get the  information
	 * @return PK Data Object when the configuration is valid, null otherwise
	 * @throws TILicenseException error thrown based in the error from the server
	 */
	protected PKData executePKProcess(String requestURL, Map<String,String> headerRequest, TIRestCreator rest) throws TILicenseException {
		TIJsonObject info = null;
		PKData key = null;		
		try {
			info = obtainPK(requestURL, headerRequest, rest);
		} catch (RestException | TIJsonException e) {
			managePKException(e);
			// The action has been set on the same exception before it is rethrown, so the caller
			// can read it.
			throw e;
		}

		// A null response skips all checks and returns null without an error.
		if (info != null) {
			// A TIJsonException thrown here does not pass through managePKException, so no action
			// is assigned to it in this method.
			PublicKeyResponse pkResponse = managePKResponse(info);
			if(pkResponse != null && validatePKResponse(pkResponse)) {
				key = createPKData(pkResponse);
			} else {
				LOG.log(Level.FINEST, "Invalid PK");
				// An unparseable item or a key failing validatePK becomes a sign-in error with
				// sign-out action.
				throw new TILicenseException(LicenseErrorCode.TI_SIGNININITERROR, "Invalid PK", LicenseErrorAction.SIGNOUT_ACTION);
			}
		}
		
		return key;
	}
	
	/**
	 * Initiate a PK retrieving process triggered from the client
	 * 
	 * @return PK Data Object when the process is successful, null otherwise
	 * @throws TILicenseException when there is any error on the process, Data, SignOut, Offline, Close or Error Actions can be assigned
	 */
	public PKData initPublicKey() throws TILicenseException {
		Map<String,String> headerRequest = generateHeader();
		return executePKProcess(generateRequestURL(), headerRequest, TIRestCreator.getInstance());
	}
	
}
