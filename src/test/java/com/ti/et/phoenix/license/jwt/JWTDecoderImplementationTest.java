/*
 * Tests JWTDecoderImplementation with keys made inside the test: the public half of a fresh RSA
 * pair is given as a JWK to initializeVerification, and tokens signed with the auth0 library are
 * decoded. Only tokens signed by that pair decode to their claims; another key or malformed text
 * throws TIJWTDecoderException. An expired token still decodes but carries the OFFLINE_EXPIRATION
 * flag, except within the decoder's leeway. This decoder is its own instance, set up once for the
 * class.
 */
package com.ti.et.phoenix.license.jwt;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.ti.et.phoenix.license.exceptions.TIJWTDecoderException;
import com.ti.et.phoenix.license.json.TIJsonObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.time.Instant;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class JWTDecoderImplementationTest {

    private static KeyPair serverKeys;
    private static KeyPair otherKeys;
    private static JWTDecoderImplementation decoder;

    @BeforeAll
    static void keys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        serverKeys = generator.generateKeyPair();
        otherKeys = generator.generateKeyPair();
        RSAPublicKey key = (RSAPublicKey) serverKeys.getPublic();
        // JWK numbers are base64url text without padding, so modulus and exponent are encoded that
        // way.
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        Map<String, Object> jwk = new HashMap<>(Map.of("kty", "RSA", "kid", "k1",
                "n", encoder.encodeToString(key.getModulus().toByteArray()), "e", encoder.encodeToString(key.getPublicExponent().toByteArray())));
        decoder = new JWTDecoderImplementation();
        // initializeVerification reports whether the key was taken, and every test depends on it
        // being true.
        assertTrue(decoder.initializeVerification(new PublicKeyResponse(new TIJsonObject(jwk))));
    }

    /**
     * Signs with RS256 with issuer "issuer" and expiry expiresIn seconds from now; a negative
     * value gives a token that has already expired.
     */
    private static String sign(KeyPair keys, long expiresIn) {
        return JWT.create().withIssuer("issuer").withExpiresAt(Date.from(Instant.now().plusSeconds(expiresIn)))
                .sign(Algorithm.RSA256((RSAPublicKey) keys.getPublic(), (RSAPrivateKey) keys.getPrivate()));
    }

    @Test
    void onlyTheServersSignatureIsAccepted() throws Exception {
        assertEquals("issuer", decoder.decodeToken(sign(serverKeys, 3600)).get("iss"));
        // A token signed by the other pair is refused, even though it is well formed.
        assertThrows(TIJWTDecoderException.class, () -> decoder.decodeToken(sign(otherKeys, 3600)));
        assertThrows(TIJWTDecoderException.class, () -> decoder.decodeToken("not.a.token"));
    }

    @Test
    void expiredTokenComesBackFlaggedOfflineExpired() throws Exception {
        // Signed to have expired an hour ago, yet its claims come back.
        Map<String, Object> claims = decoder.decodeToken(sign(serverKeys, -3600));
        assertEquals("issuer", claims.get("iss"));
        assertEquals(true, claims.get(JWTDecoderHandler.OFFLINE_EXPIRATION));
        // Within the leeway it is not expired
        assertFalse(decoder.decodeToken(sign(serverKeys, -60)).containsKey(JWTDecoderHandler.OFFLINE_EXPIRATION));
    }
}
