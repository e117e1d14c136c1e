/*
 * Holds the issuer, audience, email and nonce claims read once from a decoded ID token payload;
 * AuthorizationValidator compares them with the configuration and the original request.
 */
package com.ti.et.phoenix.license.authorization;

import com.ti.et.phoenix.license.json.TIJsonObject;

/**
 * This class provides abstraction for the JWT Token <br />
 * 
 */
public class IDToken
{
    private final String iss;
    private final String aud;
    private final String email;
    private final String nonce;
   
    /**
     * Each claim is read by its standard JWT name; the fields are final, so the values never
     * change after construction.
     */
    public IDToken(TIJsonObject decodedToken)
    { 
        this.iss = decodedToken.getJsonStringValueByKey("iss");
        this.aud = decodedToken.getJsonStringValueByKey("aud");
        this.email =  decodedToken.getJsonStringValueByKey("email");
        this.nonce = decodedToken.getJsonStringValueByKey("nonce");
    }
    
    public String getIss()
    {
        return this.iss;
    }
    
    public String getAud()
    {
        return this.aud;
    }
    
    public String getEmail()
    {
        return this.email;
    }
    
    public String getNonce()
    {
        return this.nonce;
    }
}
