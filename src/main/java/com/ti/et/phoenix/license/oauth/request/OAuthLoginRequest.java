package com.ti.et.phoenix.license.oauth.request;

import com.ti.et.phoenix.license.config.LicenseConfig;
import com.ti.et.phoenix.license.errors.LicenseErrorAction;
import com.ti.et.phoenix.license.errors.LicenseErrorCode;
import com.ti.et.phoenix.license.exceptions.OAuthException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * OAuth 2.0 Login Request.
 *
 * Generates the log-in authentication request per OAuth, using the Authorization code flow
 * with PKCE (Proof Key for Code Exchange).
 */
public class OAuthLoginRequest implements OAuthRequest {

    /**
     * Initializes the logger
     */
    private static final Logger LOG = Logger.getLogger(OAuthLoginRequest.class.getName());

    /**
     * Code verifier length used for the current request. This is so that we make sure the
     * same client is executing the authentication request.
     */
    private static final int CODEVERIFIER_LENGTH = 64;

    /**
     * Secure generator Id (nonce) length.
     */
    private static final int NONCE_LENGTH = 10;

    /**
     * State signature length used to validate the current state. This is to ensure that
     * the response is validated through the current requested one with valid state.
     */
    private static final int STATE_LENGTH = 28;

    /**
     * OAuth2 tag response type for code
     */
    private static final String RESPONSE_TYPE = "code";

    /**
     * Requested OpenID Connect scopes
     */
    private static final List<String> SCOPE =
        Arrays.asList("openid", "profile", "email");

    // Request-specific Constants
    private static final String CODE_CHALLENGE_METHOD = "S256";

    //Charset
    private static final String CHARSET = "UTF-8";

    //Error Sign In Params message description
    private static final String ERROR_SIGNIN_PARAMS = "Cannot generate Sign In Params";

    //State-ID associated with the current request. This is to match the one within the requested form
    private String state;

    //Code verifier to validate the current request (device) with the one
    //the user used to launch the log-in process
    private String codeVerifier;

    //Nonce sent along with the request
    private String nonce;

    //Secure random object to generate our client-code
    private final SecureRandom secureRandom;

    //***********//
    // Accessors //
    //***********//

    /**
     * Generates and initializes the Login Request with a Secure Random Object.
     */
    public OAuthLoginRequest() {

        // One SecureRandom per request supplies the verifier, state and nonce bytes.
        this.secureRandom = new SecureRandom();
    }

    /**
     * @return the current state from the request
     */
    public String getState() {

        return this.state;
    }

    /**
     * @return the current code-verifier
     */
    public String getCodeVerifier() {

        return this.codeVerifier;
    }

    /**
     * @return the current generated Nonce
     */
    public String getNonce() {

        return this.nonce;
    }

    //****************************************//
    // Methods and routines - Login Generator //
    //****************************************//

    /**
     * Routine that generates a random message and encodes it via Base 64 URL.
     *
     * This routine generates secure random bytes and encodes them to Base64 URL
     * without padding.
     *
     * @param length number of random bytes to generate
     * @return A Random encoded message
     */
    private String generateRandomString(final int length) {

        final byte[] tempMessageBytes = new byte[length];
        this.secureRandom.nextBytes(tempMessageBytes);

        // Byte lengths become longer text: 64 bytes give 86 characters, 28 give 38 and 10 give 14,
        // with no padding and only URL-safe characters.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(tempMessageBytes);
    }

    /**
     * URL-encodes the parameter given using UTF-8
     *
     * @param paramMessage - parameter to be encoded
     * @return URL-encoded message
     */
    private String encode(final String paramMessage) throws UnsupportedEncodingException {
        return URLEncoder.encode(paramMessage, CHARSET);
    }

    /**
     * Generates the code verifier for the request
     */
    protected void generateCodeVerifier() {

        this.codeVerifier = generateRandomString(CODEVERIFIER_LENGTH);
    }

    /**
     * Generates a secured nonce.
     */
    protected void generateNonce() {

        this.nonce = generateRandomString(NONCE_LENGTH);
    }

    /**
     * Generates the state for the request
     */
    protected void generateState() {

        this.state = generateRandomString(STATE_LENGTH);
    }

    /**
     * Generates the code challenge for the current login request.
     *
     * @return Generated Code Challenge parameter to be sent along with the current OAuth request
     * @throws UnsupportedEncodingException if the US-ASCII Encoding is invalid
     * @throws NoSuchAlgorithmException     if the SHA-256 is not a valid request
     */
    protected String generateCodeChallenge()
        throws UnsupportedEncodingException, NoSuchAlgorithmException {

        //Generate the code verifier
        generateCodeVerifier();

        // The verifier is Base64URL text, so US-ASCII keeps its bytes unchanged before hashing.
        final byte[] tempBytes = this.codeVerifier.getBytes("US-ASCII");
        final MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        messageDigest.update(tempBytes, 0, tempBytes.length);
        // SHA-256 always yields 32 bytes, which encode to a 43-character challenge.
        final byte[] digestBytes = messageDigest.digest();

        //Generate the code challenge
        return Base64.getUrlEncoder().withoutPadding().encodeToString(digestBytes);
    }

    /**
     * Purpose: Concatenates the key/value pairs into one string
     * <p>
     * Each key/value pair is joined with the '=' token and the left field is
     * either '&' or '?'. The pairs are appended to the login endpoint to form the request URL.
     *
     * @param requestParamsMap array of parameters to convert into a protocol...
     * @return valid URL for OAuthRequest.
     */
    protected String convertMapToURL(
        final Map<String, String> requestParamsMap) throws URISyntaxException {

        final StringBuilder stringBuilder = new StringBuilder();
        // The endpoint must not already contain a query string, because the first parameter is
        // always prefixed with "?".
        stringBuilder.append(LicenseConfig.getInstance().obtainLoginEndpointToken());

        boolean isFirstEntry = true;
        String currentConcat = "";
        for (final String eachEntryString : requestParamsMap.keySet()) {

            if (isFirstEntry) {

                currentConcat = "?" + eachEntryString + "=";
                isFirstEntry = false;
            } else {

                currentConcat = "&" + eachEntryString + "=";
            }

            // Values are appended as given; callers must URL-encode them first.
            stringBuilder.append(currentConcat).append(requestParamsMap.get(eachEntryString));
        }

        //As there may be anomalies in the URL generated by converting our Map object, we should use the
        //URI API to validate if the URL is valid or not.
        return new URI(stringBuilder.toString()).toString();
    }

    /**
     * Generates the OAuth Request Params.
     *
     * @return a list of parameters for the current request OAuth URL
     * @throws OAuthException any failures during various steps of the process
     */
    protected Map<String, String> generateRequestParameters() throws OAuthException {

        LOG.log(Level.FINEST, "Creating Login Request URL");

        //Map that hold the request parameters for the current call
        final Map<String, String> requestParams = new LinkedHashMap<>();

        try {

            //Obtain the redirectURL needed for the request
            final String redirectURL = generateRedirectURL();

            //Generate code challenge and code verifier for session
            final String codeChallenge = generateCodeChallenge();
            // Order matters: the challenge step regenerates the verifier, and state and nonce are
            // replaced on each call, so every generated URL overwrites the previous secrets and an
            // older state will no longer match.
            generateState();
            generateNonce();

            //generate the HashMap object with our requested value pairs
            requestParams.put("response_type", encode(RESPONSE_TYPE));             // OAuth response type
            requestParams.put("client_id", encode(LicenseConfig.getInstance().getClientId())); // Client Identifier
            requestParams.put("scope", encode(String.join(" ", SCOPE)));         // OAuth scopes
            requestParams.put("redirect_uri", encode(redirectURL));                 // Redirect URL
            requestParams.put("code_challenge_method",
                encode(CODE_CHALLENGE_METHOD)); // Code challenge methods
            requestParams.put("code_challenge",
                encode(codeChallenge)); // Code challenge for session
            requestParams.put("state", encode(this.state));                 // OAuth state
            requestParams.put("nonce", encode(this.nonce));                 // OAuth nonce

        } catch (final UnsupportedEncodingException e) {

            //Clear the arguments
            LOG.log(Level.FINEST, "Unable to generate Login call: " + e.getMessage());
            // Clearing is moot because the exception is rethrown, so the map is never returned.
            requestParams.clear();
            throw new OAuthException(LicenseErrorCode.TI_SIGNININITERROR,
                ERROR_SIGNIN_PARAMS,
                LicenseErrorAction.CLOSE_ACTION,
                e);
        } catch (final IOException e) {

            //Clear the arguments
            LOG.log(Level.FINEST, "Unable to set up port: " + e.getMessage());
            requestParams.clear();
            throw new OAuthException(LicenseErrorCode.TI_SIGNININITERROR,
                ERROR_SIGNIN_PARAMS,
                LicenseErrorAction.CLOSE_ACTION,
                e);
        } catch (final NoSuchAlgorithmException e) {

            //Clear the arguments
            LOG.log(Level.FINEST, "Cannot generate code challange: " + e.getMessage());
            requestParams.clear();
            throw new OAuthException(LicenseErrorCode.TI_SIGNININITERROR,
                ERROR_SIGNIN_PARAMS,
                LicenseErrorAction.CLOSE_ACTION,
                e);
        }

        return requestParams;
    }

    /**
     * Generates the redirect URL Endpoint associated with the current request.
     *
     * @return generated redirect-URL
     * @throws IOException if there's an issue with setting up the port.
     */
    @Override
    public String generateRedirectURL() throws IOException {

        return LOCAL_LOOPBACK_URL + ":" + LicenseConfig.getInstance().getPort() + "/login";
    }

    /**
     * Generates the request's URL generator routine.
     *
     * @return well-formatted URL for OAuth Request.
     * @throws OAuthException If there's a formatting issue with encoding and request params
     */
    @Override
    public String generateOAuthURL() throws OAuthException {

        String oAuthRequestURL = null;
        final Map<String, String> requestParams = generateRequestParameters();

        // generateRequestParameters throws on failure and otherwise fills all eight keys, so this
        // else branch is only a guard.
        if (!requestParams.isEmpty()) {

            try {

                oAuthRequestURL = convertMapToURL(requestParams);
                LOG.log(Level.FINEST, "Login URL: " + oAuthRequestURL);

            } catch (final URISyntaxException e) {

                LOG.log(Level.FINEST, "Unable to generate Login url.");
                throw new OAuthException(LicenseErrorCode.TI_SIGNININITERROR,
                    "Unable to generate Login URL",
                    LicenseErrorAction.CLOSE_ACTION,
                    e);
            }
        } else {

            LOG.log(Level.FINEST, "Cannot generate login parameters");
            throw new OAuthException(LicenseErrorCode.TI_SIGNININITERROR,
                ERROR_SIGNIN_PARAMS,
                LicenseErrorAction.CLOSE_ACTION);
        }

        return oAuthRequestURL;
    }

}
