/*
 * Static entry point that forwards to the handler passed to init. Before init,
 * initializeVerification returns false and decodeToken returns null.
 */
package com.ti.et.phoenix.license.jwt;

import com.ti.et.phoenix.license.exceptions.TIJWTDecoderException;
import com.ti.et.phoenix.license.model.PKData;

import java.util.Map;

public class TIJWTDecoderAPI {

	/**
	 * Shared by all callers; each init replaces it.
	 */
	private static JWTDecoderHandler handler;
	
	public static void init(JWTDecoderHandler handler) {
		TIJWTDecoderAPI.handler = handler;
	}
	
	public static boolean initializeVerification(PKData data) {
		return handler!=null ? handler.initializeVerification(data) : false;
	}
	
	public static Map<String, Object> decodeToken(String accessToken) throws TIJWTDecoderException {
		return handler!=null ? handler.decodeToken(accessToken) : null;
	}
	
	/**
	 * Key under which decodeToken's map marks an expired token.
	 */
	public static String getOfflineExpirationKey() {
		return JWTDecoderHandler.OFFLINE_EXPIRATION;
	}
}
