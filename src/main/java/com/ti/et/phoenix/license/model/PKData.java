package com.ti.et.phoenix.license.model;

import com.ti.et.phoenix.license.jwt.PublicKeyResponse;

/**
 * Public Key Data.
 */
public class PKData {

    /**
     * Cryptographic Algorithm family for the key.
     */
    private String kty;

    /**
     * Exponent value of the public key.
     */
    private String exponent;

    /**
     * Key ID. unique identifier for the key.
     */
    private String kid;

    /**
     * Modulus value of the public key.
     */
    private String modulus;

    /**
     * Constructor.
     */
    public PKData() {

    }

    /**
     * Constructor.
     *
     * @param pkResponse Public Key response.
     */
    public PKData(final PublicKeyResponse pkResponse) {
        // The values are copied as strings with no decoding or validation of the key.
        kty = pkResponse.getKty();
        kid = pkResponse.getKid();
        exponent = pkResponse.getExponent();
        modulus = pkResponse.getModulus();
    }

    /**
     * @param kty New value for kty
     */
    protected void setKty(final String kty) {
        this.kty = kty;
    }

    /**
     * @param exponent New value for exponent
     */
    protected void setExponent(final String exponent) {
        this.exponent = exponent;
    }

    /**
     * @param kid New value for kid
     */
    protected void setKid(final String kid) {
        this.kid = kid;
    }

    /**
     * @param modulus New value for modulus
     */
    protected void setModulus(final String modulus) {
        this.modulus = modulus;
    }

    /**
     * @return Cryptographic Algorithm family for the key.
     */
    public String getKty() {
        return kty;
    }

    /**
     * @return Exponent value of the public key.
     */
    public String getExponent() {
        return exponent;
    }

    /**
     * @return Key ID. unique identifier for the key.
     */
    public String getKid() {
        return kid;
    }

    /**
     * @return Modulus value of the public key.
     */
    public String getModulus() {
        return modulus;
    }

    /**
     * @return Key value property string for the key type.
     */
    public String getKtyKeyValue() {
        return "kty=".concat(kty);
    }

    /**
     * @return Key value property string for the exponent.
     */
    public String getExponentKeyValue() {
        // Stored under the short key "e", not the field name. A reader of the properties must use
        // "e" and "n".
        return "e=".concat(exponent);
    }

    /**
     * @return Key value property string for the KID.
     */
    public String getKidKeyValue() {
        return "kid=".concat(kid);
    }

    /**
     * @return Key value property string for the Modulus.
     */
    public String getModulusKeyValue() {
        return "n=".concat(modulus);
    }

    /**
     * Method to return the association of a string for an Public Key Data.
     *
     * @return String associated with the Public Key Data.
     */
    public String getPKPropertiesString() {
        // Outputs kty, e, kid and n, one per line in that order. Every field must be non-null,
        // because each key-value getter uses concat.
        final StringBuffer sb = new StringBuffer();
        sb.append(getKtyKeyValue());
        sb.append('\n').append(getExponentKeyValue());
        sb.append('\n').append(getKidKeyValue());
        sb.append('\n').append(getModulusKeyValue());

        return sb.toString();
    }

}
