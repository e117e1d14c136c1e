package com.ti.et.phoenix.license.jwt;

import com.ti.et.phoenix.license.exceptions.TIJWTDecoderException;
import com.ti.et.phoenix.license.model.PKData;

import java.util.Map;

public interface JWTDecoderHandler {

	/**
	 * Added with value true to the decodeToken result when the token failed only its expiry check
	 * and its claims were still returned.
	 */
	final String OFFLINE_EXPIRATION = "offExp";
	
	/**
	 * Validates a PK against specific settings configured in the Verification line
	 * 
	 * @param data	PKData with the Public Key setting for decoding
	 * @return true when the Verification process is configured, false in any other case
	 */
	public boolean initializeVerification(PKData data);
	
	/**
	 * Returns back the Decoding information from a JWT Token.
	 * Error is thrown when the Token was unable to decode.
	 * 		offlineExp flag will be present with the response in case
	 * 		Session has expired
	 * 
	 * @param token	JWT Token
	 * @return Map of information
	 * @throws TIJWTDecoderException when Token is unable to be Decode the information
	 */
	public Map<String, Object> decodeToken(String token) throws TIJWTDecoderException;


}
