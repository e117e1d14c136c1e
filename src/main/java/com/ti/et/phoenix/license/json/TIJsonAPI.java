package com.ti.et.phoenix.license.json;

import com.ti.et.phoenix.license.exceptions.TIJsonException;

import java.util.Map;

public class TIJsonAPI {

	/**
	 * Stays null until init is called. While it is null, every method below returns null instead
	 * of throwing, so callers must null-check results.
	 */
	private static JsonHandler handler;
	
	/**
	 * Replaces any earlier handler. Passing null turns parsing back off.
	 */
	public static void init(JsonHandler handler) {
		TIJsonAPI.handler = handler;
	}
	
	/**
	 * Parsing using JSON Library user for APIs Response
	 * 
	 * @param jsonString
	 * @return TIJson Object
	 * @throws TIJsonException 
	 */
	public static TIJsonObject parseStringToJson(String jsonString) throws TIJsonException {
		return handler!=null ? handler.parseStringToJson(jsonString) : null;
	}
	
	/**
	 * Parsing using JSON Library user for APIs Response
	 * 
	 * @param mapObject Map Object
	 * @return TIJson Object
	 */
	public static TIJsonObject parseMapToJson(Map<String, Object> mapObject) {
		return handler!=null ? handler.parseMapToJson(mapObject) : null;
	}
	
	/**
	 * Parsing using JSON Library user for APIs Response
	 * 
	 * @param mapObject Map Object
	 * @param restResponse Raw Object
	 * @return TIJson Object
	 */
	public static TIJsonObject parseMapToJson(Map<String, Object> mapObject, String restResponse) {
		return handler!=null ? handler.parseMapToJson(mapObject, restResponse) : null;
	}
}
