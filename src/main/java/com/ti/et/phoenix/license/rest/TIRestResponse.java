package com.ti.et.phoenix.license.rest;

/**
 * Body text and HTTP status of a REST reply.
 */
public class TIRestResponse {

	/**
	 * Both are fixed at construction; the status code is stored without any range check.
	 */
	private final String responseBody;
	private final int statusCode;

	public TIRestResponse(String responseBody, int statusCode) {
		this.responseBody = responseBody;
		this.statusCode = statusCode;
	}

	public String getResponseBody() {
		return responseBody;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
