package com.ti.et.phoenix.license.authorization.request;

import com.ti.et.phoenix.license.model.LoginData;

/**
 * This class implement functionality required in order to obtain personal data from Edtech server.
 * 
 * @see com.ti.et.phoenix.license.authorization.AuthorizationHandler
 *
 */
public class AuthorizationRequest extends AuthorizationRequestModel {

	// ----------------------------------------------------------
	// CONSTANT(S)
	// ----------------------------------------------------------
	private static final String GRANT_TYPE = "authorization_code"; //$NON-NLS-1$

	// ----------------------------------------------------------
	// VARIABLE(S)
	// ----------------------------------------------------------

	private final String code;
	private final String nonce;
	private final String codeVerifier;

	// ----------------------------------------------------------
	// PUBLIC METHOD(S)
	// ----------------------------------------------------------

	/**
	 * Constructor for authorization request.
	 * 
	 * @param loginData LoginData instance.
	 */
	public AuthorizationRequest(LoginData loginData) {
		// False marks this as a first login rather than a refresh, so callers expect a code
		// verifier to be carried.
		super(false, GRANT_TYPE);
		// All three values are read once from LoginData and kept, so the request stays fixed even
		// if the login data changes afterwards.
		this.code = loginData.getLoginCode();
		this.nonce = loginData.getNonce();
		this.codeVerifier = loginData.getCodeVerifier();
	}

	/**
	 * Return the login code.
	 * 
	 * @return Login code.
	 */
	public String getLoginCode() {
		return this.code;
	}

	/**
	 * Return the nonce.
	 * 
	 * @return Nonce.
	 */
	public String getNonce() {
		return this.nonce;
	}

	/**
	 * Return the code verifier.
	 * 
	 * @return Code verifier.
	 */
	public String getCodeVerifier() {
		return this.codeVerifier;
	}
}
