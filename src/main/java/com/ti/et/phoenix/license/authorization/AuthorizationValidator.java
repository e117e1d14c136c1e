/*
 * Static checks on token data. validateAuthorizationInformation first needs non-empty access and
 * refresh tokens with positive expiry and issue values. With an IDToken, it then checks the nonce
 * on login flows, then issuer, audience and email; without one, it needs a stored email.
 * validateAuthorizationRefresh decides whether the access token is due for refresh.
 */
package com.ti.et.phoenix.license.authorization;

import com.ti.et.phoenix.license.authorization.request.AuthorizationRequest;
import com.ti.et.phoenix.license.authorization.request.AuthorizationRequestModel;
import com.ti.et.phoenix.license.config.LicenseConfig;
import com.ti.et.phoenix.license.model.AuthTokenData;
import com.ti.et.phoenix.license.model.LicenseData;

import java.time.Instant;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AuthorizationValidator
{
    private static final Logger LOG = Logger.getLogger(AuthorizationValidator.class.getName());
	private AuthorizationValidator()
	{}
	
    public static boolean validateAuthorizationInformation(
	           AuthTokenData authToken,
	           AuthorizationRequestModel model,
	           IDToken jwtToken)
	{
        // Starts true, and each failed check clears it; once it is false, the later checks are
        // skipped.
        boolean authChecked = true;
    
        if (authToken.getAccessToken() != null && !authToken.getAccessToken().isEmpty())
        {
            if (authToken.getRefreshToken() != null && !authToken.getRefreshToken().isEmpty())
            {
                // Both values must be strictly greater than zero; a value of zero, as a missing
                // field may give, fails.
                if (!((0<authToken.getExpiresIn()) && ( 0<authToken.getIssuedAt())))
                {
                    authChecked = false;
                }
            }
            else
            {
                authChecked = false;
            }
        }
        else
        {
            authChecked = false;
        }
        
        if (authChecked)
        {
            if (null!=jwtToken)
            {
                // The nonce is compared only on a login request, against the nonce that request
                // sent; refresh requests and a null model skip this check.
                if (null!=model && !model.isRefreshProcess())
                {
                    if (jwtToken.getNonce().equals(((AuthorizationRequest)model).getNonce()))
                    {
                            //jwtToken nonce matches the request
                    }
                    else
                    {
                        authChecked = false;
                    }
                }

                if (authChecked)                    
                {
                    // The issuer must equal the configured environment URL exactly, as
                    // String.equals compares case and trailing characters.
                    if ((null!=jwtToken.getIss()) && jwtToken.getIss().equals(LicenseConfig.getInstance().getEnvironmentURL()))
                    {
                      //jwtToken issuer is valid
                    }
                    else
                    {
                        authChecked = false;
                    }    
                }

                if (authChecked)                    
                {
                    if ((null!=jwtToken.getAud()) && jwtToken.getAud().equals(LicenseConfig.getInstance().getClientId()))
                    {
                        //jwtToken audience is valid
                    }
                    else
                    {
                        authChecked = false;
                    }    
                }
                
                if (authChecked)                    
                {
                    if (null!=jwtToken.getEmail() && !jwtToken.getEmail().isEmpty())
                    {
                        //jwtToken email is present
                    }
                    else
                    {
                        authChecked = false;
                    }    
                }
            }
            else
            {
                // With no ID token to read from, the email already held in the token data must be
                // non-empty.
                if (authToken.getEmail().isEmpty())
                {
                    authChecked = false;
                }
            }
        }
		
		return authChecked;
	}
	
    /**
     * Approves a refresh once the current time reaches the expiration minus the refresh period, in
     * epoch seconds. For example, an expiration of 10000 and a period of 300 give 9700, so any
     * time from 9700 on returns true.
     */
    public static boolean validateAuthorizationRefresh(AuthTokenData authToken, LicenseData licenseData, Instant currentDate)
	{
		boolean authApproved = false;
		
		long compensatedExpiration = authToken.getAccessTokenExpiration() - licenseData.getRefreshPeriod();
		
	    // These logs are at FINEST, so they show only when fine logging is enabled.
	    LOG.log(Level.FINEST, "Current Date: "+new Date(currentDate.toEpochMilli()));
	    LOG.log(Level.FINEST, "Offset Date: "+new Date(Instant.ofEpochSecond(compensatedExpiration).toEpochMilli()));
		
		if (currentDate.getEpochSecond() >= compensatedExpiration)
		{
			authApproved = true;
		}

		return authApproved;
	}
}
