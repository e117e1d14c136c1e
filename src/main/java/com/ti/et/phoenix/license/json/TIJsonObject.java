/*
 * Holds one parsed JSON object as a key-to-value map, optionally with the raw response text it
 * came from. Typed getters turn values into strings, booleans or ints, and return a default
 * instead of throwing: "" for a missing or null string, false for a missing boolean, and -1 for a
 * missing or non-numeric int.
 */
package com.ti.et.phoenix.license.json;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TIJsonObject {

	private final Map<String, Object> jsonMap;
	/**
	 * Stays null when the one-argument constructor is used.
	 */
	private String restResponse;
	
	public TIJsonObject(Map<String, Object> jsonMap) {
		this.jsonMap = jsonMap;
	}
	
	public TIJsonObject(Map<String, Object> jsonMap, String restResponse) {
		this.jsonMap = jsonMap;
		this.restResponse = restResponse;
	}
	
	public Map<String, Object> getJsonValues() {
		return jsonMap;
	}

	public Object getJsonValueByKey(String key) {
		Object object = null;

		if (jsonMap.containsKey(key)) {
			object = jsonMap.get(key);
		}
		return object;
	}
	
	public String getJsonStringValueByKey(String key) {
		String stringValue = "";
		
		// Other values go through String.valueOf, so an Integer 5 comes back as "5".
		if (jsonMap.containsKey(key) && jsonMap.get(key) != null) {
			stringValue = String.valueOf(jsonMap.get(key));
		}
		return stringValue;
	}
	
	public boolean getJsonBooleanValueByKey(String key) {

		boolean booleanValue = false;

		if (jsonMap.containsKey(key)) {
			// A key mapped to null becomes "null", which parses to false; only a case-insensitive
			// "true" yields true.
			booleanValue = Boolean.parseBoolean(String.valueOf(jsonMap.get(key)));
		}
		return booleanValue;
	}
	
	public int getJsonIntValueByKey(String key) {
		
		// -1 is returned both for a missing key and for a non-integer value such as 3.5, so
		// callers cannot tell these apart from a stored -1.
		int intObject = -1;
		
		if(jsonMap.containsKey(key)) {
			try {
				intObject = Integer.parseInt(String.valueOf(jsonMap.get(key)));
			}catch (NumberFormatException e) {
				Logger.getLogger(TIJsonObject.class.getName()).log(Level.INFO, "Json value is not numeric");
			}
		}
		
		return intObject;
	}
	
	public String getRestResponse() {
		return restResponse;
	}
	
	public boolean containsKey(String key) {
		return jsonMap.containsKey(key);
	}
}
