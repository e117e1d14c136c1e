package com.ti.et.phoenix.license.authorization.request;

import com.ti.et.phoenix.license.model.AuthTokenData;

/**
 * This class implement functionality required in order to obtain refresh token from Edtech server.
 * 
 * @see com.ti.et.phoenix.license.authorization.AuthorizationHandler
 *
 */
public class AuthorizationRefreshRequest extends AuthorizationRequestModel {

	// ----------------------------------------------------------
	// CONSTANT(S)
	// ----------------------------------------------------------
	private static final String REFRESH_GRANT_TYPE = "refresh_token"; //$NON-NLS-1$

	// ----------------------------------------------------------
	// VARIABLE(S)
	// ----------------------------------------------------------

	private final String refreshToken;

	// ----------------------------------------------------------
	// PUBLIC METHOD(S)
	// ----------------------------------------------------------

	/**
	 * Constructor for the authorization refresh request.
	 * 
	 * @param tokenData AuthTokenData instance.
	 */
	public AuthorizationRefreshRequest(AuthTokenData tokenData) {
		// Indicate this is for refresh request & no need for code verifier
		super(true, REFRESH_GRANT_TYPE);
		// The token is copied once here, so later changes to the AuthTokenData instance are not
		// seen by this request; a null tokenData throws NullPointerException at this line.
		this.refreshToken = tokenData.getRefreshToken();
	}

	/**
	 * Return the refresh token.
	 * 
	 * @return Refresh token.
	 */
	public String getRefreshToken() {
		return this.refreshToken;
	}
}
