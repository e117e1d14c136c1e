package com.ti.et.phoenix.license.rest;

import com.ti.et.phoenix.license.errors.LicenseErrorCode;
import com.ti.et.phoenix.license.exceptions.RestException;
import com.ti.et.phoenix.license.exceptions.TIJsonException;
import com.ti.et.phoenix.license.json.TIJsonAPI;
import com.ti.et.phoenix.license.json.TIJsonObject;
import com.ti.et.phoenix.license.utils.TILicenseUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TIRestExecution{
	private static final Logger LOG = Logger.getLogger(TIRestExecution.class.getName());

	
	/**
	 * Obtains the response after a REST execution via a HttpURLConnection object
	 * @param  conn The HttpURLConnection object for the REST call
	 * @return  The createdRestObject encapsulating the response data
	 * @throws RestException As there is a potential network lost 
	 */
	protected TIRestResponse obtainRestResponse(HttpURLConnection conn) throws RestException{
			// Reads the whole body line by line and joins the lines without separators, so line
			// breaks in the body are dropped.
			String inputLine;
	        StringBuffer response = new StringBuffer();
	        try{
	        	conn.connect();
	        	// An error status carries its body on the error stream (getInputStream would throw),
	        	// so manageResponseError gets it; a missing body is read as an empty one.
	        	int statusCode = conn.getResponseCode();
	        	InputStream body = statusCode >= HttpURLConnection.HTTP_BAD_REQUEST ? conn.getErrorStream() : conn.getInputStream();
	        	try (BufferedReader br = new BufferedReader(new InputStreamReader(body != null ? body : InputStream.nullInputStream()))) {
		             inputLine = br.readLine();
		             while (inputLine  != null) {
		               response.append(inputLine);
		               inputLine = br.readLine();
		             }
	        	}  
	        	 return new TIRestResponse(response.toString(),statusCode);
	        	        
	        }catch(IOException e){
	            LOG.log(Level.SEVERE,"Failed to communicate: " + e.getMessage());
	                throw new RestException(LicenseErrorCode.TI_NETWORKFAILURE,"Cannot communicate",e);
	        } finally {
	          if (conn != null) {
	            conn.disconnect();
	          }
	        }
	}
	
	/**
	 * Validates a RestResponse object depending on its internal response code
	 * @param responseCode The response code obtained by the HttpURLConnection execution, it is received by RestResponse
	 * @return boolean True if the RestResponse is valid, false otherwise
	 */
	protected boolean validateRestResponse(int responseCode){
		// Only exactly 200 counts as success; other 2xx codes such as 201 or 204 are treated as
		// errors.
		return responseCode  == HttpURLConnection.HTTP_OK;
	}

	/**
	 * A handler for the response codes different than the success one
	 * @param responseBody The body message obtained by the HttpURLConnection execution, it is received by RestResponse
	 * @param responseCode The REST response code obtained by the HttpURLConnection execution, it is received by RestResponse
	 * @return The Rest exception generated depending on the response code
	 */
	protected RestException manageResponseError(String responseBody, int responseCode){
		// A JSON error body becomes an exception carrying its "error" string and the status code
		// as text; a non-JSON body falls back to a network-failure code.
		try {
			TIJsonObject jsonObject = TIJsonAPI.parseStringToJson(responseBody);
			return new RestException(jsonObject.getJsonStringValueByKey("error"), String.valueOf(responseCode));
		} catch (TIJsonException e) {
			return new RestException(LicenseErrorCode.TI_NETWORKFAILURE, String.valueOf(responseCode));
		}	
		
	}
	
	/**
	 * Obtains a  Json object from the HTTP response, embedded in Rest Response for Json object
	 * @param response The RestResponse object obtained through executeRest
	 * @return Json object with the response data
	 * @throws RestException As there is a potential network lost 
	 * @throws TIJsonException As there is a potential Response data corrupted
	 */
	protected TIJsonObject createJsonFromRestResponse(TIRestResponse response) throws RestException,TIJsonException{
		// The full body is logged at FINEST, unlike the token path below.
		String responseBody = response.getResponseBody();
		LOG.log(Level.FINEST,"Response body: " + responseBody);
        
        if(validateRestResponse(response.getStatusCode())){
            LOG.log(Level.INFO,"Success Response");
            return TIJsonAPI.parseStringToJson(responseBody);
        }else{
        	int responseCode = response.getStatusCode();
    		LOG.log(Level.SEVERE,"Invalid Rest response: " + responseCode);
            throw manageResponseError(responseBody, responseCode);
        }
	
	}
	/**
	 * Obtains the response body as a String from the HTTP response
	 * @param response The RestResponse object obtained through executeRestToken
	 * @return string with the response data
	 * @throws RestException As there is a potential network lost
	 */
	protected String createTokenFromRestResponse(TIRestResponse response) throws RestException{
		String responseBody = response.getResponseBody();
		// The body holds the token, so it is not written to the logs
		LOG.log(Level.FINEST,"Response body received");

		if(validateRestResponse(response.getStatusCode())){
			LOG.log(Level.INFO,"Success Response");
			return responseBody;
		}else{
			int responseCode = response.getStatusCode();
			LOG.log(Level.SEVERE,"Invalid Rest response: " + responseCode);
			throw manageResponseError(responseBody, responseCode);
		}

	}
	
	/**
	 * Executes a REST call expecting a Json object as response
	 * @param conn The HttpURLConnection object for the REST call
	 * @return The message result from the REST call, converted to JSON
	 * @throws RestException As there is a potential network lost 
	 * @throws TIJsonException As there is a potential Response data corrupted
	 */
	public TIJsonObject executeRest(HttpURLConnection conn) throws RestException,TIJsonException{
		
		TIRestResponse restObj;
		// The connectivity check comes first, so no request is sent when the machine reports no
		// internet.
		if(TILicenseUtils.isInternetEnabled()){
			restObj =obtainRestResponse(conn);
		}else{
			 throw new RestException(LicenseErrorCode.TI_NETWORKFAILURE,"No internet connection");
		}
		return createJsonFromRestResponse(restObj);

	}
    /**
     * Executes a Rest call expecting a String as response
     * @param conn The HttpURLConnection object for the REST call
     * @return The message result from the REST call, as a String
     * @throws RestException As there is a potential network lost
     */
    public String executeRestToken(HttpURLConnection conn) throws RestException{

        TIRestResponse restObj;
        // Same connectivity gate as executeRest, but the body is returned as raw text without JSON
        // parsing.
        if(TILicenseUtils.isInternetEnabled()){
            restObj =obtainRestResponse(conn);
        }else{
            throw new RestException(LicenseErrorCode.TI_NETWORKFAILURE,"No internet connection");
        }
        return createTokenFromRestResponse(restObj);

    }

}
