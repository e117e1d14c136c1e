package com.ti.et.phoenix.license.config;

import com.ti.et.phoenix.license.config.hw.HardwareID;
import com.ti.et.phoenix.license.json.TIJsonAPI;
import com.ti.et.phoenix.license.json.TIJsonImplementation;
import com.ti.et.phoenix.license.jwt.JWTDecoderImplementation;
import com.ti.et.phoenix.license.jwt.TIJWTDecoderAPI;
import com.ti.et.phoenix.license.model.PKData;
import com.ti.et.phoenix.license.utils.TIProxy;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Internal configuration that manages generic variables used for all the library. Some of the
 * values will be determined in real time and that is the reason of singleton pattern. At the same
 * time, this configuration will be changing depending on the product requested to be used
 * externally.
 * 
 * 
 */
public class LicenseConfig {

	// ----------------------------------------------------------
	// CONSTANT(S)
	// ----------------------------------------------------------
	private static final Logger LOG = Logger.getLogger(LicenseConfig.class.getName());

	private static final String DEFAULT_LOCALE = "en";
	private static final String CHINESE_LOCALE = "zh";

	private static final String EN_GB_LOCALE = "en-gb";
	private static final String NL_LOCALE = "nl";
	private static final String NL_BE_COUNTRY = "be";

	private static final String CLIENT_ID = "YOUR_CLIENT_ID"; //$NON-NLS-1$

	private static final String ACCT_FOLDER_NAME = "actdata"; //$NON-NLS-1$
	private static final String ACCT_FILE_NAME = "actdata.properties"; //$NON-NLS-1$

	private static final char FILE_SEPARATOR = File.separatorChar;

	private static final String PROD_ENV_URL = "https://license-server.example";
	private static final String PREPROD_ENV_URL = "https://license-server-uat.example";
	public static final String LOCAL_LOOPBACK_URL = "http://127.0.0.1";

	// ----------------------------------------------------------
	// VARIABLE(S)
	// ----------------------------------------------------------

	/**
	 * Singleton instance.
	 */
	private static LicenseConfig instance;

	/**
	 * Feature name to be used based on product required.
	 * 
	 */
	private String featureName;

	/**
	 * Environment URL points to EdTech main servers. Uses: production & UAT servers, or the URL that
	 * EDTECH_URL gives.
	 * 
	 */
	private String environmentURL = null;

	/**
	 * Local internal port number.
	 * 
	 */
	private int availablePort = -1;

	/**
	 * Internal token endpoint object with URLs endpoints.
	 */
	private LicTokenEndpoint tokenEndpoint;

	/**
	 * Hardware ID object object with HW identification.
	 */
	private HardwareID hardwareID = null;

	/**
	 * Path where account file resides.
	 * <p>
	 * This path contains folder(s) and file name for storing purposes.
	 * </p>
	 * 
	 */
	private String acctFilePath = null;

	/**
	 * Language code for locale.
	 * <p>
	 * It is by default the Java system locale. Chinese is mapped to the default one.
	 * </p>
	 */
	private String appLocale = DEFAULT_LOCALE;

	// ----------------------------------------------------------
	// PUBLIC METHOD(S)
	// ----------------------------------------------------------

	/**
	 * Private Constructor for LicenseConfig class.
	 * <p>
	 * Note this is done this way because the config could changed depending of the product
	 * requested.
	 * </p>
	 */
	private LicenseConfig() {
		// Initialize JSON engine
		TIJsonAPI.init(new TIJsonImplementation());
		// Initialize JWT decoder
		TIJWTDecoderAPI.init(new JWTDecoderImplementation());
		// Pre-set the Environment according to System Environment variables using default prod
		// environment for default value
		// Check to see if we are using non-default environment
		setEnvironmentURL();
		// Calculate default license locale
		defineLicenseLocale();
		// Set HTTP Proxy if using
		TIProxy.setHttpProxy();
	}

	/**
	 * Single entry point for the instance.
	 * 
	 * @return The instance of the class.
	 */
	public static synchronized LicenseConfig getInstance() {
		// Creation is lazy and guarded by the synchronized method, so only one instance exists and
		// its constructor side effects run once per JVM.
		if (instance == null) {
			instance = new LicenseConfig();
		}
		return instance;
	}

	/**
	 * Set the product name by the feature name.
	 * 
	 * @param nspireFeature Feature name (or Product name)
	 */
	public void setProduct(LicenseFeatureName nspireFeature) {
		// Must be called before HardwareID is generated, since the ID reads the feature name and a
		// null name throws there.
		this.featureName = nspireFeature.getFeatureName();
	}

	/**
	 * Return the feature name. If <code>null</code> is returned then not initialized.
	 * 
	 * @return Feature name.
	 */
	public String getFeatureName() {
		return this.featureName;
	}

	/**
	 * Return Environment URL. If <code>null</code> then not initialized.
	 * 
	 * @return Environment URL.
	 */
	public String getEnvironmentURL() {

		return this.environmentURL;
	}

	/**
	 * Return the configured client ID.
	 * 
	 * @return ClientID.
	 */
	public String getClientId() {
		return CLIENT_ID;
	}

	/**
	 * Return the available port.
	 * <p>
	 * If no free port can be obtained, then <code>IOException</code> is thrown.
	 * </p>
	 * 
	 * @return The port number.
	 * @throws IOException
	 */
	public int getPort() throws IOException {
		// -1 means not yet chosen; the port is picked once and then reused, even if another
		// process later takes it.
		if (availablePort == -1) {
			generatePort();
		}
		return availablePort;
	}

	/**
	 * Create a new instance of the hardwareID object.
	 * 
	 */
	public void setHardwareID() {
		// Each call builds a new ID from the current feature name, user and host, so call it again
		// after changing the product.
		hardwareID = new HardwareID();
		hardwareID.initalize();
	}

	/**
	 * Return the hardware ID object that have the information of the HW.
	 * 
	 * @return The object.
	 */
	public HardwareID getHardwareID() {
		return hardwareID;
	}

	/**
	 * Set path as destination for account file storage.
	 * <p>
	 * The <b>path separator</b> is added at the end of the path if it is missing.
	 * </p>
	 * <p>
	 * If <b>NULL</b> or empty then only the folder & file name are used.
	 * </p>
	 * 
	 * @param path Path where account file will be saved.
	 */
	public void setAcctPath(String path) {
		String pathComplete = "";
		// A null or empty path gives the relative "actdata/actdata.properties"; "/home/u" becomes
		// "/home/u/actdata/actdata.properties" on a slash separator.
		if (path != null && !path.isEmpty()) {
			pathComplete = path
					+ (path.endsWith(String.valueOf(FILE_SEPARATOR)) ? "" : FILE_SEPARATOR);
		}

		// Build the full account file path
		acctFilePath = pathComplete + ACCT_FOLDER_NAME + FILE_SEPARATOR + ACCT_FILE_NAME;

		LOG.log(Level.FINEST, "Path: " + acctFilePath);
	}

	/**
	 * Return the path where account file will reside.
	 * 
	 * @return Account file path.
	 */
	public String getAcctPath() {
		return acctFilePath;
	}

	/**
	 * Return the locale currently configured for the license.
	 * 
	 * @return Locale code.
	 */
	public String getLicenseLocale() {
		return appLocale;
	}

	/**
	 * Set the Environment URL depending on System variable, by default is pre-set to Production.
	 * An EDTECH_URL value starting with http:// or https:// is used as it is (no trailing slash).
	 */
	private void setEnvironmentURL() {

		// The URL is chosen only once; later changes to EDTECH_URL have no effect on this
		// instance.
		if (environmentURL == null) {
			String edtechURL = System.getenv("EDTECH_URL");
			if (edtechURL != null && (edtechURL.startsWith("http://") || edtechURL.startsWith("https://"))) {
				environmentURL = edtechURL;
			} else if (environmentSwitch()) {
				environmentURL = PREPROD_ENV_URL;
			} else {
				environmentURL = PROD_ENV_URL;
			}
		}

		LOG.log(Level.FINEST, "Environment: " + environmentURL);
	}

	/**
	 * Verify if the UAT (Internal and ONLY for testing) environment is requested.
	 * <p>
	 * If not, then not switch.
	 * </p>
	 * 
	 * @return Switch environment indicator.
	 */
	private boolean environmentSwitch() {
		// Validate if the environment switch is set to non-default.
		boolean switchEnv = false;
		// The exact value "UAT" switches to the test server; a URL is taken by setEnvironmentURL,
		// and any other value, or an unset variable, keeps production.
		if ("UAT".equals(System.getenv("EDTECH_URL"))) {
			switchEnv = true;
		}
		return switchEnv;
	}

	/**
	 * Pre-set license locale with the one present in the system.
	 * <p>
	 * <b>Note:</b> This is done because some of the EdTech server endpoints are called with locale
	 * specific values.
	 * </p>
	 */
	private void defineLicenseLocale() {
		// Obtain the default locale set in the system
		appLocale = java.util.Locale.getDefault().getLanguage();

		// Set "en" for ZH instead of ZH.
		if (CHINESE_LOCALE.equals(appLocale)) {
			// Chinese system locales use the English server pages, so no "/zh" segment is added to
			// the URLs.
			appLocale = DEFAULT_LOCALE;
		}

		LOG.log(Level.FINEST, "License Locale: " + appLocale);
	}

	/**
	 * Constructor for the token endpoint object.
	 * 
	 */
	private void setTokenEndpoint() {
		// The environment and locale are fixed when the endpoint object is first built and are not
		// refreshed afterwards.
		tokenEndpoint = new LicTokenEndpoint(environmentURL, appLocale);
	}

	/**
	 * Return the object with the token endpoints URL.
	 * <p>
	 * Notice that this is a private method because the intent of the way is designed is to NOT
	 * allow the methods using this object to modify it fields.
	 * </p>
	 * 
	 * @return The object that contain environment URL & Locale to be used for the internal engine.
	 */
	private LicTokenEndpoint getTokenEndpoint() {
		if (tokenEndpoint == null) {
			// Assigned the current environment and locale to its endpoints.
			setTokenEndpoint();
		}
		return tokenEndpoint;
	}

	/**
	 * Look for a free local port chosen by the system.
	 * 
	 * @throws IOException If not available port.
	 */
	private void generatePort() throws IOException {

		// Look into the socket
		try (ServerSocket server = new ServerSocket(0);) {

			// Obtain port
			availablePort = server.getLocalPort();
			LOG.log(Level.FINEST, "Local Port: " + availablePort);
		} catch (IOException e) {
			// Logged only at FINEST, so the cause is kept by rethrowing and the port stays -1 for
			// the next try.
			LOG.log(Level.FINEST, "Unable to generate random port: " + e);
			// Propagate exception to caller
			throw e;
		}
	}

	/**
	 * Call to the Login endpoint URL based on environment & locale determined.
	 * 
	 * @return The URL to login with respect to selected locale & environment.
	 */
	public String obtainLoginEndpointToken() {

		// Obtain the token endpoint through handling the current environment & locale
		String loginEndPoint = getTokenEndpoint().getLoginURL();

		return loginEndPoint;
	}

	/**
	 * Call to the Public Key endpoint URL based on environment & locale determined.
	 * 
	 * @return The URL to request Public Keys.
	 */
	public String obtainPKEndpoint() {

		// Obtain the token endpoint through handling the current environment & locale
		String pkEndpoint = getTokenEndpoint().getPKURL();

		return pkEndpoint;
	}

	/**
	 * Call to the Token endpoint URL based on environment & locale determined.
	 * 
	 * @return The URL to get Tokens & Refresh based on provided information.
	 */
	public String obtainTokenEndpoint() {
		// Obtain the token endpoint through handling the current environment & locale
		String tokenEndpoint = getTokenEndpoint().getTokenURL();

		return tokenEndpoint;
	}

	/**
	 * Call to the License endpoint URL based on environment & locale determined.
	 * 
	 * @return The URL that obtain/refresh encoded license.
	 */
	public String obtainLicenseEndpoint() {
		// Obtain the token endpoint through handling the current environment & locale
		String licenseEndpoint = getTokenEndpoint().getLicenseURL();

		return licenseEndpoint;
	}

	/**
	 * Call to the Release endpoint URL based on environment & locale determined.
	 * 
	 * @return The Release URL.
	 */
	public String obtainReleaseEndpoint() {
		// Obtain the token endpoint through handling the current environment & locale
		String releaseEndpoint = getTokenEndpoint().getReleaseURL();

		return releaseEndpoint;
	}

	/**
	 * Call to the Logout endpoint URL based on environment & locale determined.
	 * 
	 * @return The logout URL.
	 */
	public String obtainLogoutEndpoint() {
		// Obtain the token endpoint through handling the current environment & locale
		String logoutEndpoint = getTokenEndpoint().getLogoutURL();

		return logoutEndpoint;
	}

	/**
	 * Initialize the Decoder for JWT for the current environment.
	 * 
	 * @param publicKeys Public keys PKData instance.
	 * @return <b>True </b> if properly initialized.
	 */
	public boolean initializeJWTDecoder(PKData publicKeys) {
		// Must succeed before received JWTs can be checked against the server's public keys.
		return TIJWTDecoderAPI.initializeVerification(publicKeys);
	}

	/**
	 * Set the HTTP Proxy, must be called before make the call to the API.
	 */
	public void setHttpProxy() {
		TIProxy.setHttpProxy();
	}

	/**
	 * Link to the Open In browser my license URL.
	 * @return String.
	 */
	public String getMyLicenseLink() {
		String localeCode = appLocale;
		// The country is read from the live default locale, while the language comes from the
		// value saved at startup.
		String countryCode = Locale.getDefault().getCountry();
		
		// For en_GB "UK" and for nl_BE "be"
		if(DEFAULT_LOCALE.equalsIgnoreCase(appLocale) && Locale.UK.getCountry().equals(countryCode)) {
			// English in the UK maps to "en-gb", and Dutch in Belgium maps to "en"; every other
			// language keeps its own code, e.g. "/fr/my-licenses".
			localeCode = EN_GB_LOCALE;
		} else if(NL_LOCALE.equalsIgnoreCase(appLocale) && NL_BE_COUNTRY.equalsIgnoreCase(countryCode)) {
			localeCode = DEFAULT_LOCALE;
		}
		return environmentURL + "/" + localeCode + "/my-licenses";
	}
	
}
