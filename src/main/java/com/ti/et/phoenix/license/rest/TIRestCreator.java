package com.ti.et.phoenix.license.rest;

import com.ti.et.phoenix.license.errors.LicenseErrorCode;
import com.ti.et.phoenix.license.exceptions.RestException;
import com.ti.et.phoenix.license.exceptions.TIJsonException;
import com.ti.et.phoenix.license.json.TIJsonAPI;
import com.ti.et.phoenix.license.json.TIJsonImplementation;
import com.ti.et.phoenix.license.json.TIJsonObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The Class TIRestCreator.
 *
 * This class generates a REST HttpURLConnection with the POST/GET method + headers and executes
 * the REST call returning the response encapsulated in a TIJsonObject.
 *
 */
public class TIRestCreator {

	/** The Constant LOG. */
	private static final Logger LOG = Logger.getLogger(TIRestCreator.class.getName());
	/**
	 * Every connection-setup failure, including a malformed URL, is reported with this same
	 * message and a network-failure code.
	 */
	private static final String NO_INTERNET_CONNECTION ="No internet connection";
	/**
	 * Used only as the connect timeout; no read timeout is set, so reading the body can wait
	 * without limit.
	 */
	private static final Duration REST_TIMEOUT = Duration.ofSeconds(30);

	/** The instance. */
	private static TIRestCreator instance;

	/**
	 * Instantiates a new TIRestCreator.
	 */
	private TIRestCreator() {
		 // The JSON implementation is registered the first time the singleton is built, so JSON
		 // parsing through TIJsonAPI depends on getInstance having been called.
		 TIJsonAPI.init(new TIJsonImplementation());
	}

	/**
	 * Gets the single instance of TIRestCreator.
	 *
	 * @return single instance of TIRestCreator
	 */
	public static synchronized TIRestCreator getInstance() {
	        if (instance == null) {
	            instance = new TIRestCreator();
	        }
	        return instance;
	    }

	/**
	 * Executes a Rest call expecting a Json object as response
	 *
	 * @param connection The HttpURLConnection object for the REST call
	 * @return The message result from the REST call, converted to JSON
	 * @throws RestException As there is a potential network lost
	 * @throws TIJsonException As there is a potential Response data corrupted
	 */
	protected synchronized TIJsonObject executeRestCall(HttpURLConnection connection)
			throws RestException,TIJsonException{

		return new TIRestExecution().executeRest(connection);

	}
    /**
     * Executes a Rest call expecting a String as response
     *
     * @param connection The HttpURLConnection object for the REST call
     * @return The message result from the REST call, as a String
     * @throws RestException As there is a potential network lost
     */
	protected synchronized String executeRestCallToken(HttpURLConnection connection)
			throws RestException{

		return new TIRestExecution().executeRestToken(connection);

	}

	/**
	 * Generates a POST request HttpURLConnection with the requestURL and its headers and postparams.
	 *
	 * @param requestURL The requested URL for the connection
	 * @param postParams The parameters for the POST method
	 * @param requestHeaders The header of the request
	 * @return The HttpURLConnection object
	 * @throws RestException As there is a potential network lost
	 */
	protected HttpURLConnection generatePOSTRequest(String requestURL,StringBuffer postParams, Map<String, String> requestHeaders)
			throws RestException {
		HttpURLConnection conn = null;
		try{
			// Going through URI rejects syntactically invalid strings with URISyntaxException
			// before a URL is built.
			URL url = new URI(requestURL).toURL();
	        conn = (HttpURLConnection) url.openConnection();
	        // Output must be enabled before getOutputStream can be used for the POST body.
	        conn.setDoOutput(true);
	        conn.setConnectTimeout((int) REST_TIMEOUT.toMillis());
	        conn.setRequestMethod("POST");

	        LOG.log(Level.FINEST,"Headers: " );
			// Header values are passed to the connection unmasked; only the logged copy of
			// Authorization is hidden.
			for (String key : requestHeaders.keySet()) {
				// The bearer token must not end up in the logs
				String headerValue = "Authorization".equalsIgnoreCase(key) ? "****" : requestHeaders.get(key);
				LOG.log(Level.FINEST,key + ": " + headerValue );
				conn.setRequestProperty(key, requestHeaders.get(key));
			}

			// A null body sends a POST with no payload; the two-argument executePostCall and the
			// token call always pass null.
			if(postParams != null) {
				LOG.log(Level.FINEST,"Params: " + postParams );
				// Writing the body here opens the connection early; the stream is closed before
				// the response is read.
				try (OutputStream os = conn.getOutputStream()) {
						byte[] input = postParams.toString().getBytes(StandardCharsets.UTF_8);
						os.write(input, 0, input.length);
				}
			}

		} catch (URISyntaxException | MalformedURLException excp) {
            LOG.log(Level.SEVERE,"Malformed URL IOException : " + excp.getMessage());
            throw new RestException(LicenseErrorCode.TI_NETWORKFAILURE, NO_INTERNET_CONNECTION, excp);
         } catch (SocketTimeoutException e) {
             LOG.log(Level.SEVERE,"Timeout getting connection: " + e.getMessage());
             throw new RestException(LicenseErrorCode.TI_NETWORKFAILURE, NO_INTERNET_CONNECTION, e);
         } catch (IOException e) {
        	LOG.log(Level.SEVERE,"Cannot get connection to: " + e.getMessage());
             throw new RestException(LicenseErrorCode.TI_NETWORKFAILURE, NO_INTERNET_CONNECTION, e);
         }

		return conn;
	}

	/**
	 * Generates a GET request HttpURLConnection with the requestURL and its headers.
	 *
	 * @param requestURL The requested URL for the connection
	 * @param requestHeaders The header of the request
	 * @return The HttpURLConnection object
	 * @throws RestException As there is a potential network lost
	 */
	protected HttpURLConnection generateGETRequest(String requestURL, Map<String, String> requestHeaders) throws RestException {
		HttpURLConnection conn = null;
		try{
			// Create the URL connection
			URL url = new URI(requestURL).toURL();
			conn = (HttpURLConnection) url.openConnection();
			// Output is enabled on GET too, but nothing is written, so the request method stays
			// GET.
			conn.setDoOutput(true);
			conn.setConnectTimeout((int) REST_TIMEOUT.toMillis());
			conn.setRequestMethod("GET");
			LOG.log(Level.FINEST, "Headers: ");
			for (String key : requestHeaders.keySet()) {
				// The bearer token must not end up in the logs
				String headerValue = "Authorization".equalsIgnoreCase(key) ? "****" : requestHeaders.get(key);
				LOG.log(Level.FINEST,key + ": " + headerValue );
				conn.setRequestProperty(key, requestHeaders.get(key));
			}
	      } catch (URISyntaxException | MalformedURLException excp) {
	           LOG.log(Level.SEVERE,"Malformed URL IOException : " + excp.getMessage());
	            throw new RestException(LicenseErrorCode.TI_NETWORKFAILURE, NO_INTERNET_CONNECTION, excp);
	      } catch (SocketTimeoutException e) {
	            LOG.log(Level.SEVERE,"Timeout getting connection: " + e.getMessage());
	            throw new RestException(LicenseErrorCode.TI_NETWORKFAILURE, NO_INTERNET_CONNECTION, e);
	      } catch (IOException e) {
	       	 LOG.log(Level.SEVERE,"Cannot get connection to: " + e.getMessage());
	          throw new RestException(LicenseErrorCode.TI_NETWORKFAILURE, NO_INTERNET_CONNECTION, e);
	      }

		return conn;
	}


	/**
	 * Executes a Post call with parameters on a specified request URL for a Json object.
	 *
	 * @param requestURL The requested URL for the connection
	 * @param requestHeaders The header of the request
	 * @param postParams The parameters for the POST method
	 * @return The message result from the REST call
	 * @throws RestException As there is a potential network lost
	 * @throws TIJsonException As there is a potential Response data corrupted
	 */
	public TIJsonObject executePostCall(String requestURL, Map<String, String> requestHeaders,StringBuffer postParams)
			 throws RestException,TIJsonException {

		// The connection is built and configured here, but the request is sent only when
		// executeRestCall reads the response.
		HttpURLConnection conn = generatePOSTRequest(requestURL, postParams, requestHeaders);
    	return executeRestCall(conn);

	}

	/**
	 * Executes a Post call without parameters on a specified request URL for a Json object.
	 *
	 * @param requestURL The requested URL for the connection
	 * @param requestHeaders The header of the request
	 * @return The message result from the REST call
	 * @throws RestException As there is a potential network lost
	 * @throws TIJsonException As there is a potential Response data corrupted
	 */
	public TIJsonObject executePostCall(String requestURL, Map<String, String> requestHeaders)
			 throws RestException,TIJsonException {

		return executePostCall(requestURL, requestHeaders, null);

	}
    /**
     * Executes a Post call without parameters on a specified request URL for a String.
     *
     * @param requestURL The requested URL for the connection
     * @param requestHeaders The header of the request
     * @return The message result from the REST call
     * @throws RestException As there is a potential network lost
     */
    public String executePostCallToken(String requestURL, Map<String, String> requestHeaders)
            throws RestException {

        HttpURLConnection conn = generatePOSTRequest(requestURL, null, requestHeaders);
        return executeRestCallToken(conn);
    }

	/**
	 * Executes a GET call on a specified request URL for a Json object.
	 *
	 * @param requestURL The requested URL for the connection
	 * @param requestHeaders The header of the request
	 * @return Json object parsed from the http GET response
	 * @throws RestException As there is a potential network lost
	 * @throws TIJsonException As there is a potential Response data corrupted
	 */
	public TIJsonObject executeGetCall(String requestURL, Map<String, String> requestHeaders)
			 throws RestException,TIJsonException {

		HttpURLConnection conn = generateGETRequest(requestURL, requestHeaders);
		return executeRestCall(conn);
	}

}
