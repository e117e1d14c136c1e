package com.ti.et.phoenix.license.config;

/**
 * Token endpoint object to create the endpoint URLs.
 * 
 *
 */
public class LicTokenEndpoint {

	// ----------------------------------------------------------
	// CONSTANT(S)
	// ----------------------------------------------------------

	private static final String DEFAULT_LOCALE = "en";

	// ----------------------------------------------------------
	// VARIABLE(S)
	// ----------------------------------------------------------

	private final String prefixURL;

	private final String localeCode;

	// ----------------------------------------------------------
	// PUBLIC METHOD(S)
	// ----------------------------------------------------------

	/**
	 * Constructor with prefix URL for servers (without localization).
	 * 
	 * @param prefix		Prefix URL.
	 */
	public LicTokenEndpoint(String prefix) {
		this.prefixURL = prefix;
		this.localeCode = "";
	}

	/**
	 * Constructor with prefix URL and locale for servers specific value.
	 * 
	 * @param prefix		Prefix URL.
	 * @param locale		Locale code.
	 */
	public LicTokenEndpoint(String prefix, String locale) {
		this.prefixURL = prefix;
		this.localeCode = checkLocale(locale);
	}

	// ----------------------------------------------------------
	// PRIVATE METHOD(S)
	// ----------------------------------------------------------
	
	/**
	 * Check if the locale code is not the default one.
	 * Code "en" is the default locale.
	 * 
	 * @param locale	Locale code.
	 * 
	 * @return The locale code if not Default.
	 */
	private String checkLocale(String locale) {
		String retValue = DEFAULT_LOCALE.equals(locale) ? "" : "/" + locale;
		return retValue;
	}

	/**
	 * Return the login endpoint URL.
	 * 
	 * @return Login url + locale code.
	 */
	public String getLoginURL() {
		// Only the login and logout URLs carry the locale segment; the key, token, license and
		// release URLs are always built without it.
		return prefixURL + localeCode + TokenEndpointEnum.LOGIN.getTokenEndpoint();
	}

	/**
	 * Return the public key endpoint URL.
	 * 
	 * @return The public key URL.
	 */
	public String getPKURL() {
		return prefixURL + TokenEndpointEnum.PK.getTokenEndpoint();
	}

	/**
	 * Return the Token endpoint URL.
	 * 
	 * @return The Token URL.
	 */
	public String getTokenURL() {
		return prefixURL + TokenEndpointEnum.AUTH.getTokenEndpoint();
	}

	/**
	 * Return the License endpoint URL.
	 * 
	 * @return The License URL.
	 */
	public String getLicenseURL() {
		return prefixURL + TokenEndpointEnum.LICENSE.getTokenEndpoint();
	}

	/**
	 * Return the Release endpoint URL.
	 * 
	 * @return The Release URL.
	 */
	public String getReleaseURL() {
		return prefixURL + TokenEndpointEnum.RELEASE.getTokenEndpoint();
	}

	/**
	 * Return the logout endpoint URL.
	 * 
	 * @return The logout URL.
	 */
	public String getLogoutURL() {
		
		return prefixURL + localeCode + TokenEndpointEnum.LOGOUT.getTokenEndpoint();
	}

	// ----------------------------------------------------------
	// NESTED CLASS(S)
	// ----------------------------------------------------------

	/**
	 * Enumeration of endpoints for EdTech server.
	 * 
	 *  
	 */
	enum TokenEndpointEnum {
		/**
		 * Each path starts with "/" and is appended straight after the prefix, so the prefix must
		 * not end in "/".
		 */
		LOGIN("/user/oauth20/authz"), PK("/.well-known/jwks.json"), AUTH("/user/oauth20/token"), LICENSE("/authz/.jwt"), RELEASE("/authz/.json"), LOGOUT("/user/oauth20/signout");

		/**
		 * EdTech URL.
		 */
		String url;

		/**
		 * Constructor
		 * 
		 * @param url EdTech URL.
		 */
		private TokenEndpointEnum(final String url) {
			this.url = url;
		}

		/**
		 * Return the EdTech url.
		 * 
		 * @return EdTech url.
		 */
		private String getTokenEndpoint() {
			return url;
		}
	}
}
