/*
 * Detects an outgoing proxy and applies it JVM-wide through system properties. setHttpProxy asks
 * the platform proxy selector first, falls back to the TIHttpsProxy or TIHttpProxy environment
 * variable, and copies the host and port into both the http and https properties once per run.
 * isProxyAuthRequired probes the license environment URL, records the scheme from the
 * Proxy-Authenticate header and reports a 407. setAuthenticator passes whatever scheme the last
 * probe recorded. All state lives in static fields shared by every caller.
 */
package com.ti.et.phoenix.license.utils;

import com.ti.et.phoenix.license.config.LicenseConfig;
import com.ti.et.phoenix.license.model.ProxyData;
import com.ti.et.phoenix.license.rest.proxy.TIAuthenticator;

import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TIProxy
{
    private final static Logger LOG = Logger.getLogger(TIProxy.class.getName());

    private static String httpProxyHostProperty = "http.proxyHost";
    private static String httpProxyPortProperty = "http.proxyPort";

    private static String httpsProxyHostProperty = "https.proxyHost";
    private static String httpsProxyPortProperty = "https.proxyPort";

    /**
     * Filled by hasSystemProxy or hasTIProxy and read by setHttpProxy when it writes the
     * properties.
     */
    private static String proxyHost = "";
    private static String proxyPort = "";

    /**
     * Makes setHttpProxy write the properties at most once; nothing in this class resets it.
     */
    private static boolean isProxySet = false;

    /**
     * First token of the last non-empty Proxy-Authenticate header, for example Basic from "Basic
     * realm=x".
     */
    private static String proxyAuthScheme = "";

    private TIProxy()
    { }

    /**
     * Installs a default Authenticator for the whole JVM, built from the given data and the scheme
     * currently stored.
     */
    public static void setAuthenticator(ProxyData data)
    {
        Authenticator.setDefault(new TIAuthenticator(data, proxyAuthScheme));
    }

    public static void setHttpProxy()
    {
        LOG.log(Level.INFO, "Setting proxy");

        // Short-circuit evaluation means the environment variables are read only when the system
        // selector yields no usable host and port.
        if (!isProxySet && (hasSystemProxy() || hasTIProxy()))
        {
            LOG.log(Level.INFO, "Setting proxyHost: '" + proxyHost + "'\n"
                    + " proxyPort: '" + proxyPort + "'");

            Properties properties = System.getProperties();
            // isProxyUsed reads this marker back and accepts only the string "true".
            properties.put("proxySet", "true");

            properties.put(httpProxyHostProperty, proxyHost);
            properties.put(httpProxyPortProperty, proxyPort);

            properties.put(httpsProxyHostProperty, proxyHost);
            properties.put(httpsProxyPortProperty, proxyPort);

            isProxySet = true;
        }
    }

    public static boolean isProxyUsed()
    {
        Properties properties = System.getProperties();

        Object obj = properties.get("proxySet");

        if (obj == null)
        {
            return false;
        }

        // A value stored as anything other than the exact string "true", such as a Boolean, yields
        // false.
        return "true".equals(obj);
    }

    /**
     * Uses the 2000 ms connect timeout; any exception, including a malformed URL or a timeout, is
     * logged and reported as false.
     */
    public static boolean isProxyAuthRequired()
    {
        boolean isProxyAuthRequired = false;
        HttpURLConnection httpConnection = null;

        try
        {
            // Try the environment url to get connection
            httpConnection = (HttpURLConnection) URI.create(LicenseConfig.getInstance().getEnvironmentURL()).toURL().openConnection();
            httpConnection.setConnectTimeout(TILicenseUtils.INTERNET_TIMEOUT);

            // Reading a header sends the request, so the response code below comes from that same
            // response.
            String proxyAuthHeader = httpConnection.getHeaderField("Proxy-Authenticate");
            // A missing or empty header leaves the stored scheme unchanged.
            TIProxy.setProxyAuthScheme(proxyAuthHeader);

            // 407: Proxy Authentication Required
            if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_PROXY_AUTH)
            {
            	LOG.log(Level.INFO, "Proxy Authentication required.");
            	isProxyAuthRequired = true;
            }

            httpConnection.disconnect();
        }
        catch (Exception e)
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

        return isProxyAuthRequired;
    }

    private static void setProxyAuthScheme(String proxyAuthHeader)
    {
        if (proxyAuthHeader != null && !proxyAuthHeader.isEmpty())
        {
            // Splitting on one space gives Basic for "Basic realm=x" and Negotiate for
            // "Negotiate".
            proxyAuthScheme = proxyAuthHeader.split(" ")[0];
        }
    }

    private static boolean hasSystemProxy()
    {
        boolean isProxyAvailable = false;

        try
        {
            // The flag stays set after this method returns.
            System.setProperty("java.net.useSystemProxies", "true");
            // The fixed http URI is only the target the selector evaluates; no connection is made
            // to it.
            List<Proxy> listOfProxies = ProxySelector.getDefault().select(new URI("http://learning-portal.example/"));

            for (Proxy proxy : listOfProxies)
            {
                InetSocketAddress addr = (InetSocketAddress) proxy.address();

                if (addr == null)
                {
                	LOG.log(Level.INFO, "Proxy auto-detect found no default proxy on this system");
                }
                else
                {
                	LOG.log(Level.FINEST, "Proxy auto-detect found proxy type: " + proxy.type());
                	LOG.log(Level.FINEST, "Proxy auto-detect found proxy hostname '" + addr.getHostName() + "' port '" + addr.getPort() + "'");
                    // When the selector returns several proxies, the last one with an address
                    // wins.
                    proxyHost = addr.getHostName();
                    proxyPort = String.valueOf(addr.getPort());
                }
            }

            // Success is judged from the shared static fields rather than from the loop, so a host
            // and port already stored also count as found.
            if (proxyHost != null && proxyPort != null && !proxyHost.isBlank() && !proxyPort.isBlank())
            {
            	LOG.log(Level.FINEST, "Proxy found proxyHost: '" + proxyHost + "'\n proxyPort: '" + proxyPort + "'");
                isProxyAvailable = true;
            }
        }
        catch (Exception e)
        {
            // Any failure, such as a bad URI or an address that is not an InetSocketAddress,
            // yields false.
            LOG.log(Level.FINEST, "Error getting system proxy: " + e.getMessage());
        }

        return isProxyAvailable;
    }

    // Reads the proxy as "host:port" from the TIHttpsProxy or TIHttpProxy environment variable
    private static boolean hasTIProxy()
    {
        boolean isProxyAvailable = false;

        // The https variable takes precedence; the http one is read only when the https one is
        // unset.
        String proxyEnvVariable = System.getenv("TIHttpsProxy");

        if (null == proxyEnvVariable)
        {
            proxyEnvVariable = System.getenv("TIHttpProxy");
        }

        if (null != proxyEnvVariable)
        {
            String[] splitProxyOptions = proxyEnvVariable.trim().split(":");

            if (splitProxyOptions.length == 2)
            {
                try
                {
                    proxyHost = splitProxyOptions[0];
                    // Parsing normalizes the port, so "08080" becomes "8080"; a port that is not a
                    // number is caught below and the method returns false.
                    proxyPort = String.valueOf(Integer.parseInt(splitProxyOptions[1]));
                    isProxyAvailable = true;
                    LOG.log(Level.INFO, "Proxy found proxyHost: '" + proxyHost + "'\n" +
                            "proxyPort: '" + proxyPort + "'");
                }
                catch (Exception e)
                {
                	LOG.log(Level.FINEST, "TIHttpProxy Bad format");
                }
            }
        }
        else
        {
        	// Since hasTIProxy runs only after the system lookup fails, reaching this branch means
        	// no proxy was found at all.
        	LOG.log(Level.INFO, "Using direct connection to internet.");
        }

        return isProxyAvailable;
    }
}
