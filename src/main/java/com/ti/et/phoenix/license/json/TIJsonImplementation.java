package com.ti.et.phoenix.license.json;

import com.ti.et.phoenix.license.errors.LicenseErrorCode;
import com.ti.et.phoenix.license.exceptions.TIJsonException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class TIJsonImplementation implements JsonHandler {

	private static final Logger LOG = Logger.getLogger(TIJsonImplementation.class.getName());
	
	/**
	 * Parsing using JSON Library user for APIs Response
	 * 
	 * @param jsonString
	 * @return TIJson Object
	 * @throws TIJsonException 
	 */
	@Override
	public TIJsonObject parseStringToJson(String jsonString) throws TIJsonException {
		Map<String, Object> objectMap = null;
		try {
			// Malformed or empty text throws JSONException here and is rethrown below as
			// TIJsonException.
			JSONObject jsonObject = new JSONObject(jsonString);
			String[] objectKeys = JSONObject.getNames(jsonObject);
			// LinkedHashMap keeps keys in the order getNames returned them.
			objectMap = new LinkedHashMap<>();
			// getNames returns null for an empty object
			if (objectKeys != null) {
				for(String key: objectKeys){
					// Values keep their org.json types, such as nested JSONObject or JSONArray, so
					// String.valueOf on an array later gives its JSON text.
					objectMap.put(key, jsonObject.get(key) );
				}
			}
		} catch (JSONException e) {
			LOG.log(Level.FINEST, "Invalid Json String: "+e.getMessage());
			// Bad JSON is reported as TI_NETWORKFAILURE, which PublicKeyHandler.managePKException
			// maps to CLOSE_ACTION rather than sign-out.
			throw new TIJsonException(LicenseErrorCode.TI_NETWORKFAILURE,"Invalid Json String", e);
		}
		
		// The raw text is kept next to the map so getRestResponse can return it.
		return new TIJsonObject(objectMap, jsonString);
	}
	
	/**
	 * Parsing using JSON Library user for APIs Response
	 * 
	 * @param mapObject Map Object
	 * @return TIJson Object
	 */
	@Override
	public TIJsonObject parseMapToJson(Map<String, Object> mapObject) {
		return new TIJsonObject(mapObject);
	}
	
	
	/**
	 * Parsing using JSON Library user for APIs Response
	 * 
	 * @param mapObject Map Object
	 * @param restResponse Raw Object
	 * @return TIJson Object
	 */
	@Override
	public TIJsonObject parseMapToJson(Map<String, Object> mapObject, String restResponse) {
		return new TIJsonObject(mapObject, restResponse);
	}
}
