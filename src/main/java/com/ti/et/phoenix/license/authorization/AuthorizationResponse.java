/*
 * Holds a token endpoint reply, read either from its JSON or from stored properties, as
 * AuthTokenData, and hands validation to AuthorizationValidator. The JSON constructor keeps the
 * raw id_token but no email, while the properties constructor keeps the email but leaves idToken
 * null. Without an IDToken, the validator then falls back on that stored email.
 */
package com.ti.et.phoenix.license.authorization;

import com.ti.et.phoenix.license.authorization.request.AuthorizationRequestModel;
import com.ti.et.phoenix.license.json.TIJsonObject;
import com.ti.et.phoenix.license.model.AuthTokenData;
import com.ti.et.phoenix.license.storage.LicensePropertiesObject;

public class AuthorizationResponse extends AuthTokenData
{ 
    private static final String ACCESS_TOKEN_TAG ="access_token";
    private static final String REFRESH_TOKEN_TAG ="refresh_token";
    private static final String ID_TOKEN_TAG ="id_token";
    private static final String EXPIRES_IN_TAG ="expires_in";
    private static final String ISSUED_AT_TAG ="issued_at";
    private static final String EMAIL_TAG ="email";
    /**
     * Set only by the JSON constructor; it stays null for an object read from stored properties.
     */
    private String idToken;
    
    public AuthorizationResponse(TIJsonObject response)
    {
        super.setAccessToken(response.getJsonStringValueByKey(ACCESS_TOKEN_TAG));
        super.setRefreshToken(response.getJsonStringValueByKey(REFRESH_TOKEN_TAG));
        // expires_in and issued_at must come out positive, or validation fails.
        super.setExpiresIn(response.getJsonIntValueByKey(EXPIRES_IN_TAG));
        super.setIssuedAt(response.getJsonIntValueByKey(ISSUED_AT_TAG));
        this.idToken = response.getJsonStringValueByKey(ID_TOKEN_TAG);
    }
    
    /**
     * Rebuilds a response from saved properties, including the email taken from an earlier ID
     * token.
     */
    public AuthorizationResponse(LicensePropertiesObject response)
    {
        super.setAccessToken(response.getPropertyStringValueByKey(ACCESS_TOKEN_TAG));
        super.setRefreshToken(response.getPropertyStringValueByKey(REFRESH_TOKEN_TAG));
        super.setExpiresIn(response.getPropertyIntValueByKey(EXPIRES_IN_TAG));
        super.setIssuedAt(response.getPropertyIntValueByKey(ISSUED_AT_TAG));
        super.setEmail(response.getPropertyStringValueByKey(EMAIL_TAG));
    }
    
    public String getIdToken()
    {
        return idToken;
    }
    
    /**
     * With neither request nor token, only the token fields and the stored email are checked.
     */
    public boolean validateAuthorizationToken()
    {
        return validateAuthorizationToken(null, null);
    }
    
    /**
     * Without a request, the nonce check is skipped, but issuer, audience and email are still
     * checked.
     */
    public boolean validateAuthorizationToken(IDToken tokenKey)
    {
        return validateAuthorizationToken(null, tokenKey);
    }
    
    public boolean validateAuthorizationToken(AuthorizationRequestModel authRequest, IDToken tokenKey)
    {
        return AuthorizationValidator.validateAuthorizationInformation(this, authRequest, tokenKey);
    }
}
