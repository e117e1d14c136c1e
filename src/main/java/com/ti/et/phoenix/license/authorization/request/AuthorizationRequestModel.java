package com.ti.et.phoenix.license.authorization.request;

/**
 * Base model for the authorization requests sent to the Edtech server.
 * 
 * @see com.ti.et.phoenix.license.authorization.AuthorizationHandler
 *
 */
public class AuthorizationRequestModel {

	// ----------------------------------------------------------
	// VARIABLE(S)
	// ----------------------------------------------------------
	
	private final boolean refreshFlag;
	private final String grantType;

	// ----------------------------------------------------------
	// PUBLIC METHOD(S)
	// ----------------------------------------------------------

	/**
	 * Constructor for authorization request model.
	 * 
	 * @param refreshFlag	Indicate if this is a refresh request.
	 * @param grantType		Grant type string.
	 */
	public AuthorizationRequestModel(boolean refreshFlag, String grantType) {
		// Both values are fixed at construction; subclasses pick the flag and grant type that go
		// together, refresh with "refresh_token" and login with "authorization_code".
		this.refreshFlag = refreshFlag;
		this.grantType = grantType;
	}

	/**
	 * Indicate if this is going to be a refresh request (use previous auth token).
	 * 
	 * @return Refresh flag.
	 */
	public boolean isRefreshProcess() {
		return this.refreshFlag;
	}
	
	/**
	 * Return the grant type.
	 * 
	 * @return Grant type string.
	 */
	public String getGrantType() {
		return this.grantType;
	}
}
