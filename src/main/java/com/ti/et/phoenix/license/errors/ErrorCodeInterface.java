/*
 * Common contract giving a title, an error code and a message key.
 */
package com.ti.et.phoenix.license.errors;

public interface ErrorCodeInterface {
	static final String SAAS_08 = "SAAS08";

	String getErrorTitle();

	String getError();

	String getErrorCodeMessage();
}
