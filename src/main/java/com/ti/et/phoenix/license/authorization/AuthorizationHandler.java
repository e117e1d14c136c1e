/*
 * Exchanges either a login code or a refresh token for tokens at the configured token endpoint and
 * returns the validated result as AuthTokenData. initAuthorizationFlow builds the endpoint URL,
 * the form-encoded body and the headers, then executeAuthorizationProcess posts them through
 * TIRestCreator, wraps the JSON reply in an AuthorizationResponse, decodes its id_token into an
 * IDToken and checks both before building the result. Each step is a protected method, so a
 * subclass can replace one step without changing the order. Network failures carry CLOSE_ACTION,
 * and every other failure raised here carries SIGNOUT_ACTION.
 */
package com.ti.et.phoenix.license.authorization;

import com.ti.et.phoenix.license.authorization.request.AuthorizationRefreshRequest;
import com.ti.et.phoenix.license.authorization.request.AuthorizationRequest;
import com.ti.et.phoenix.license.authorization.request.AuthorizationRequestModel;
import com.ti.et.phoenix.license.config.LicenseConfig;
import com.ti.et.phoenix.license.errors.LicenseErrorAction;
import com.ti.et.phoenix.license.errors.LicenseErrorCode;
import com.ti.et.phoenix.license.exceptions.AuthException;
import com.ti.et.phoenix.license.exceptions.RestException;
import com.ti.et.phoenix.license.exceptions.TIJWTDecoderException;
import com.ti.et.phoenix.license.exceptions.TIJsonException;
import com.ti.et.phoenix.license.exceptions.TILicenseException;
import com.ti.et.phoenix.license.json.TIJsonAPI;
import com.ti.et.phoenix.license.json.TIJsonObject;
import com.ti.et.phoenix.license.jwt.TIJWTDecoderAPI;
import com.ti.et.phoenix.license.model.AuthTokenData;
import com.ti.et.phoenix.license.rest.TIRestCreator;
import com.ti.et.phoenix.license.utils.TILicenseUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AuthorizationHandler
{
    private static final Logger LOG = Logger.getLogger(AuthorizationHandler.class.getName());
    /**
     * Joins the encoded name and value with "=" and adds a trailing "&" unless isLast is true, so
     * only the final parameter of a body may pass true.
     */
    private String appendParameter(final String paramName, final String paramValue, final boolean isLast)
            throws UnsupportedEncodingException
    {
        return 
                TILicenseUtils.encode(paramName)+ 
                "=" + 
                TILicenseUtils.encode(paramValue) +
                (isLast? "" : "&");
    }
    /**
     * Builds the loopback URI from the configured port and the /login path; an IOException from
     * the config is turned into an AuthException by generateParameters.
     */
    protected String generateRedirectURI() throws IOException
    {
        String redirectURI=LicenseConfig.LOCAL_LOOPBACK_URL+":"+LicenseConfig.getInstance().getPort()+"/login";

        return redirectURI;
    }
    
    protected String generateAuthorizationURL()
    {
    	return LicenseConfig.getInstance().obtainTokenEndpoint();
    }
    
    /**
     * Both parameters end with "&", so a caller must always append at least one more parameter
     * with isLast set to true.
     */
    protected StringBuffer generalParameters(String grantType) throws UnsupportedEncodingException
    {
        StringBuffer parameters = new StringBuffer();

        parameters.append(appendParameter(
                "client_id", 
                LicenseConfig.getInstance().getClientId(),
                false));
        parameters.append(appendParameter(
                "grant_type", 
                grantType,
                false));
        
        return parameters;
    }

    /**
     * A null request throws before any network call. isRefreshProcess picks the cast, so it must
     * agree with the request's real subclass: false means an AuthorizationRequest with code,
     * code_verifier and redirect_uri, and true means an AuthorizationRefreshRequest with
     * refresh_token.
     */
    protected StringBuffer generateParameters(AuthorizationRequestModel authRequest) throws AuthException
    {
        StringBuffer parameters = new StringBuffer();
        
        if (null!=authRequest)
        {   
            try
            {
                // Replaces the empty buffer created above with the one that already holds
                // client_id and grant_type.
                parameters = generalParameters(authRequest.getGrantType());
                if (!authRequest.isRefreshProcess())
                {
                    AuthorizationRequest request = (AuthorizationRequest)authRequest;
                    parameters.append(appendParameter(
                            "code", 
                            request.getLoginCode(),
                            false));
                    parameters.append(appendParameter(
                            "code_verifier", 
                            request.getCodeVerifier(),
                            false));
                    parameters.append(appendParameter(
                            "redirect_uri", 
                            generateRedirectURI(),
                            true));
                } 
                else
                {
                    AuthorizationRefreshRequest refresh = (AuthorizationRefreshRequest)authRequest;
                    parameters.append(appendParameter(
                            "refresh_token", 
                            refresh.getRefreshToken(),
                            true));
                }
            }
            catch (UnsupportedEncodingException e)
            {
                // Encoding and redirect URI failures both end up as TI_AUTHORIZATIONERROR with the
                // same message; only the log text tells them apart.
                LOG.log(Level.FINEST,"Cannot generate Auth params: "+e.getMessage());
                throw new AuthException(LicenseErrorCode.TI_AUTHORIZATIONERROR, "Cannot generate Auth params", LicenseErrorAction.SIGNOUT_ACTION, e);
            }
            catch (IOException e)
            {
                LOG.log(Level.FINEST,"Cannot generate redirect uri: "+e.getMessage());
                throw new AuthException(LicenseErrorCode.TI_AUTHORIZATIONERROR, "Cannot generate Auth params", LicenseErrorAction.SIGNOUT_ACTION, e);
            }
        }
        else
        {
            throw new AuthException(LicenseErrorCode.TI_AUTHORIZATIONERROR, "Cannot generate Auth params", LicenseErrorAction.SIGNOUT_ACTION);
        }
        return parameters;
    }
    
    /**
     * The Content-Type matches the form-encoded body built by generateParameters; LinkedHashMap
     * keeps the headers in the order they are put.
     */
    protected Map<String, String> generateHeaders()
    {
        Map<String,String> headers = new LinkedHashMap<String, String>();
        
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("Cache-Control", "no-cache");
       
        return headers;
    }
    
    protected TIJsonObject obtainAuthorizationToken(
            String resourceURL, 
            Map<String, String> headers, 
            StringBuffer parameters,
            TIRestCreator restCreator) throws RestException, TIJsonException
    {
        // RestException and TIJsonException pass through unchanged, so executeAuthorizationProcess
        // can set their error action.
        return restCreator.executePostCall(resourceURL, headers, parameters);
        
    }
    
    protected AuthorizationResponse convertJsonToResponse(TIJsonObject jsonResponse)
    {
        return new AuthorizationResponse(jsonResponse);
    }
    
    protected boolean isValidAuthResponse(
            AuthorizationResponse authorizationResponse,            
            AuthorizationRequestModel authorizationRequest,
            IDToken tokenKey)
    {
        // Passes the request along so the validator can compare the token's nonce with the one
        // sent at login.
        return authorizationResponse.validateAuthorizationToken(authorizationRequest, tokenKey);
    }
   
    /**
     * Returns null when the decoder returns no claim map; executeAuthorizationProcess treats that
     * null as a mismatch, not as a decoding error.
     */
    protected IDToken createIDToken(String idToken) throws TIJWTDecoderException
    {
        TIJsonObject jsonToken = null;
        IDToken decoded = null;
        
        Map<String,Object> decodedMap = TIJWTDecoderAPI.decodeToken(idToken);
        if (null!=decodedMap)
        {
            jsonToken = TIJsonAPI.parseMapToJson(decodedMap);
            decoded = new IDToken(jsonToken);
        }
        
        return decoded;
    }
    
    protected AuthTokenData convertResponseToAuthModel(AuthorizationResponse authorizationResponse)
    { 
        return new AuthTokenData(authorizationResponse);
    }
    
    protected AuthTokenData convertResponseToAuthModel(AuthorizationResponse authorizationResponse, String emailIDToken)
    {
        return new AuthTokenData(authorizationResponse, emailIDToken);
    }

    /**
     * Changes the action on the caught exception itself, so the caller can rethrow the same
     * object: TI_NETWORKFAILURE gets CLOSE_ACTION and any other code gets SIGNOUT_ACTION.
     */
    protected void manageAuthException(TILicenseException e) 
    {
        if (e.getErrorCode().equals(LicenseErrorCode.TI_NETWORKFAILURE))
        {
            e.setErrorAction(LicenseErrorAction.CLOSE_ACTION);
        } 
        else
        {
             e.setErrorAction(LicenseErrorAction.SIGNOUT_ACTION);
        }
    }
    
    /**
     * The result is non-null only when every step passes; each failing step throws, so callers
     * never receive null.
     */
    protected AuthTokenData executeAuthorizationProcess(AuthorizationRequestModel authRequest, String resourceUrl, StringBuffer requestParameters, Map<String, String> headers, final TIRestCreator restCreator) throws TILicenseException
    {
        AuthTokenData authorizationData = null;
        
        TIJsonObject jsonResponse = null;
        try
        {
           jsonResponse = obtainAuthorizationToken(resourceUrl, headers, requestParameters, restCreator);
        }
        catch (RestException | TIJsonException e1)
        {
            manageAuthException(e1);
            // Rethrows the original exception, now with its updated action, keeping its error code
            // and cause.
            throw e1;
        }
       
        AuthorizationResponse authorizationResponse = convertJsonToResponse(jsonResponse);
        // A reply without an id_token is rejected as TI_TOKENMISMATCH, because the nonce, issuer
        // and audience checks need the decoded token.
        if (!authorizationResponse.getIdToken().isEmpty())
        {
            IDToken  tokenKey = null;
            try
            {
                tokenKey = createIDToken(authorizationResponse.getIdToken());
            }
            catch (TIJWTDecoderException e)
            {
                LOG.log(Level.FINEST,"Error Decoding Authorization");
                throw new AuthException(LicenseErrorCode.TI_TOKENKEYERROR, "Invalid response parameters", LicenseErrorAction.SIGNOUT_ACTION, e);
            }
            
            // A null tokenKey stops the check early and takes the same TI_TOKENMISMATCH path as a
            // failed validation.
            if ((null!=tokenKey) && isValidAuthResponse(authorizationResponse, authRequest, tokenKey))
            {
                // The stored email comes from the decoded ID token, not from the token endpoint's
                // JSON.
                authorizationData = convertResponseToAuthModel(authorizationResponse,tokenKey.getEmail());
            }
            else
            {
                LOG.log(Level.FINEST,"Invalid response in authorization token");
                throw new AuthException(LicenseErrorCode.TI_TOKENMISMATCH, "Invalid response parameters", LicenseErrorAction.SIGNOUT_ACTION);
            }
        }
        else
        {
            LOG.log(Level.FINEST,"Invalid response in authorization token: No ID");
            throw new AuthException(LicenseErrorCode.TI_TOKENMISMATCH, "Invalid response parameters", LicenseErrorAction.SIGNOUT_ACTION);
        }
        
        return authorizationData;
    }
    
    public AuthTokenData initAuthorizationFlow(AuthorizationRequestModel authRequest)
            throws TILicenseException
        
    {
        // Arguments are evaluated before the call, so parameter errors such as a null request
        // surface before any network request.
        return executeAuthorizationProcess(authRequest, generateAuthorizationURL(), generateParameters(authRequest), generateHeaders(), TIRestCreator.getInstance());
    }
}
