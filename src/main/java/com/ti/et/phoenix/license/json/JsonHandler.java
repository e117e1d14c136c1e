package com.ti.et.phoenix.license.json;

import com.ti.et.phoenix.license.exceptions.TIJsonException;

import java.util.Map;

/**
 * JSON parsing strategy installed through TIJsonAPI.init. Every method returns a TIJsonObject, and
 * the two-argument map variant also keeps the raw response text.
 */
public interface JsonHandler {

	/**
	 * Parsing using JSON Library user for APIs Response
	 * 
	 * @param jsonString 
	 * @return TIJson Object
	 * @throws TIJsonException 
	 */
	public TIJsonObject parseStringToJson(String jsonString) throws TIJsonException;
	
	/**
	 * Parsing using JSON Library user for APIs Response
	 * 
	 * @param mapObject Map Object
	 * @return TIJson Object
	 */
	public TIJsonObject parseMapToJson(Map<String, Object> mapObject);
	
	/**
	 * Parsing using JSON Library user for APIs Response
	 * 
	 * @param mapObject Map Object
	 * @param restResponse Raw Object
	 * @return TIJson Object
	 */
	public TIJsonObject parseMapToJson(Map<String, Object> mapObject, String restResponse);
}
