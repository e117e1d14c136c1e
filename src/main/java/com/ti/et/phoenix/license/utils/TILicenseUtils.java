package com.ti.et.phoenix.license.utils;

import com.ti.et.phoenix.license.config.LicenseConfig;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static helpers for the license environment URL, encoding and connectivity checks.
 */
public class TILicenseUtils
{
	private static final Logger LOG = Logger.getLogger(TILicenseUtils.class.getName());
	
	public static final Charset CHARSET = StandardCharsets.UTF_8;
	
	/**
	 * Milliseconds, so a connection attempt waits at most 2 seconds to connect.
	 */
	public static final int INTERNET_TIMEOUT = 2000;
	
	private TILicenseUtils()
	{
		
	}
	
	/**
	 * Gets the environment url from the configuration singleton.
	 * @return url with the environment where the license operations are sent
	 * @throws URISyntaxException
	 * @throws MalformedURLException
	 */
	public static URL getConnectionURL() throws URISyntaxException, MalformedURLException
	{
		return new URI(LicenseConfig.getInstance().getEnvironmentURL()).toURL();
	}
	
	/**
	 * Encodes a string with the charset used by this library.
	 * @param str
	 * @return encoded string
	 */
	public static String encode(String str) throws UnsupportedEncodingException
	{
		// Form encoding in UTF-8, so a space becomes "+" and non-ASCII characters become
		// percent-encoded bytes.
		return URLEncoder.encode(str, CHARSET);
	}
	
	/**
	 * This method will try to connect by default to the environment url provided in license properties.
	 * If the connection fails due to the URL, then a new try treating the configured environment
	 * value as a host will be executed to get or not a positive response.
	 * @return true if the response is positive - there is internet connection
	 */
	public static boolean isInternetEnabled()
	{
		// Stays false for every failure path; only a received response or a reachable host sets it
		// true.
		boolean isNetworkAvailable = false;
		HttpURLConnection httpConnection = null;

		try
		{
			// Try the environment url to get connection
			httpConnection = (HttpURLConnection) getConnectionURL().openConnection();
			// Only the connect phase is bounded; no read timeout is set, so getContent can wait
			// longer on a slow server.
			httpConnection.setConnectTimeout(INTERNET_TIMEOUT);
			// The content is not used, this only checks whether there is internet access.
			httpConnection.getContent();
			LOG.log(Level.INFO, "Internet connection found");
			isNetworkAvailable = true;
			// Disconnecting here and again in finally is harmless; the second call has nothing
			// left to close.
			httpConnection.disconnect();
		}
		catch (URISyntaxException | MalformedURLException e1)
		{
			// Fallback: try the configured environment value as a host name
			try
			{
				// Here the whole configured value is used as a host name, so it only succeeds when
				// that value is a bare host such as "example.org" rather than a full URL.
				isNetworkAvailable = InetAddress.getByName(LicenseConfig.getInstance().getEnvironmentURL()).isReachable(INTERNET_TIMEOUT);
			}
			catch (IOException e2)
			{
				LOG.log(Level.SEVERE, "Malformed URL IOException : " + e2.getMessage());
			}
		}
		catch (SocketTimeoutException e)
		{
			LOG.log(Level.SEVERE, "Timeout getting connection: " + e.getMessage());
		}
		catch (IOException e)
		{
			LOG.log(Level.SEVERE, "Cannot get connection to: " + e.getMessage());
		}
		finally
		{
			if (httpConnection != null)
			{
				httpConnection.disconnect();
			}
		}

		return isNetworkAvailable;
	}
}
