package com.ti.et.phoenix.license.model;

import com.ti.et.phoenix.license.authorization.AuthorizationResponse;

/**
 * Authentication data.
 */

public class AuthTokenData {
    /**
     * Token string used for authorization.
     */
    private String accessToken;

    /**
     * Token used to obtain a refreshed access token.
     */
    private String refreshToken;

    /**
     * Duration the accessToken is valid in seconds.
     */
    private int expiresIn;

    /**
     * Access token issued at time in seconds.
     */
    private long issuedAt;
    /**
     * User email.
     */
    private String email;

    /**
     * Constructor.
     */
    public AuthTokenData() {
    }

    /**
     * Constructor using Authorization Response.
     *
     * @param authResponse Authorization response containing access token details.
     */
    public AuthTokenData(final AuthorizationResponse authResponse) {
        accessToken = authResponse.getAccessToken();
        refreshToken = authResponse.getRefreshToken();
        expiresIn = authResponse.getExpiresIn();
        issuedAt = authResponse.getIssuedAt();
        // A null email from the response leaves the field null. getEmailKeyValue then writes
        // "email=null".
        email = authResponse.getEmail();
    }

    /**
     * Constructor using Authorization Response and user email.
     *
     * @param authResponse Authorization response containing access token details.
     * @param email User email pertaining to the account that generated the token.
     */
    public AuthTokenData(final AuthorizationResponse authResponse, final String email) {
        accessToken = authResponse.getAccessToken();
        refreshToken = authResponse.getRefreshToken();
        expiresIn = authResponse.getExpiresIn();
        issuedAt = authResponse.getIssuedAt();
        // The email passed in is stored as given, even when the response carries its own email.
        this.email = email;
    }

    /**
     * Get access token.
     *
     * @return token string.
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Get refresh token.
     *
     * @return refresh token string.
     */
    public String getRefreshToken() {
        return refreshToken;
    }

    /**
     * Get duration the token is valid in seconds.
     *
     * @return Duration the token is valid in seconds.
     */
    public int getExpiresIn() {
        return expiresIn;
    }

    /**
     * Get access token issued timestamp.
     *
     * @return Access token issued timestamp in seconds.
     */
    public long getIssuedAt() {
        return issuedAt;
    }

    /**
     * @return Email address.
     */
    public String getEmail() {
        return email;
    }

    /**
     * Setter for accessToken.
     *
     * @param accessToken New value for accessToken
     */
    protected void setAccessToken(final String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Setter for refreshToken.
     *
     * @param refreshToken New value for refreshToken
     */
    protected void setRefreshToken(final String refreshToken) {
        this.refreshToken = refreshToken;
    }

    /**
     * Setter for expiresIn.
     *
     * @param expiresIn New value for expiresIn
     */
    protected void setExpiresIn(final int expiresIn) {
        this.expiresIn = expiresIn;
    }

    /**
     * Setter for issuedAt.
     *
     * @param issuedAt New value for issuedAt
     */
    protected void setIssuedAt(final long issuedAt) {
        this.issuedAt = issuedAt;
    }

    /**
     * Setter for email.
     *
     * @param email New value for email
     */
    protected void setEmail(final String email) {
        this.email = email;
    }

    /**
     * Get the access token expiration in unix time.
     *
     * @return Access token expiration in unix time.
     */
    public long getAccessTokenExpiration() {
        // Sum of two whole-second values, so the result is in epoch seconds. With issuedAt 1000
        // and expiresIn 3600 it returns 4600. The int is widened to long before adding.
        return expiresIn + issuedAt;
    }

    /**
     * Get the key value property string for the access token.
     *
     * @return Key value property string for the access token.
     */
    public String getAccessTokenKeyValue() {
        // Needs a non-null accessToken, because String.concat throws NullPointerException on a
        // null argument.
        return "access_token=".concat(accessToken);
    }

    /**
     * Get the key value property string for the refresh token.
     *
     * @return Key value property string for the refresh token.
     */
    public String getRefreshTokenKeyValue() {
        // Needs a non-null refreshToken for the same reason as the access token line.
        return "refresh_token=".concat(refreshToken);
    }

    /**
     * Get the key value property string for the expires in field of the access token.
     *
     * @return Key value property string for the expires in field of the access token.
     */
    public String getExpiresInKeyValue() {
        return "expires_in=".concat(String.valueOf(expiresIn));
    }

    /**
     * Get the key value property string for the issued at field of the access token.
     *
     * @return Key value property string for the issued at field of the access token.
     */
    public String getIssuedAtKeyValue() {
        return "issued_at=".concat(String.valueOf(issuedAt));
    }

    /**
     * Get the key value property string for the email address of the access token.
     *
     * @return Key value property string for the email address of the access token.
     */
    public String getEmailKeyValue() {
        // String.valueOf turns a null email into the text "null", so this line never throws,
        // unlike the token lines.
        return "email=".concat(String.valueOf(email));
    }

    /**
     * Method to return the association of a string for an AuthTokenData.
     *
     * @return String associated with an AuthTokenData.
     */
    public String getAuthTokenPropertiesString() {
        // Gives one key=value pair per line in the order access, refresh, expires_in, issued_at,
        // email. It throws if either token is null.
        final StringBuffer sb = new StringBuffer();
        sb.append(getAccessTokenKeyValue());
        sb.append('\n').append(getRefreshTokenKeyValue());
        sb.append('\n').append(getExpiresInKeyValue());
        sb.append('\n').append(getIssuedAtKeyValue());
        sb.append('\n').append(getEmailKeyValue());

        return sb.toString();
    }
}
