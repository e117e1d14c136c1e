/*
 * Builds an RS256 JWT verifier from an RSA public key's modulus and exponent, then verifies tokens
 * and returns their claims as a plain map. initializeVerification must succeed before decodeToken
 * does anything; until then decodeToken returns null. The verifier is built once and reused by
 * every later decode. A token that fails only on expiry, beyond the allowed leeway, is still
 * decoded and its map is flagged with the offExp key. Any other verification failure throws
 * TIJWTDecoderException.
 */
package com.ti.et.phoenix.license.jwt;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTVerifier;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.AlgorithmMismatchException;
import com.auth0.jwt.exceptions.InvalidClaimException;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.auth0.jwt.exceptions.SignatureVerificationException;
import com.auth0.jwt.exceptions.TokenExpiredException;
import com.auth0.jwt.interfaces.Claim;
import com.auth0.jwt.interfaces.Clock;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.auth0.jwt.interfaces.RSAKeyProvider;
import com.ti.et.phoenix.license.exceptions.TIJWTDecoderException;
import com.ti.et.phoenix.license.model.PKData;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JWTDecoderImplementation implements JWTDecoderHandler{

	private static final Logger LOG = Logger.getLogger(JWTDecoderImplementation.class.getName());
	
	//RSA Variable Configuration
	private static final String KEY_ALGORITHM = "RSA";
	/**
	 * Leeway in seconds passed to acceptExpiresAt; 900 seconds lets a token pass for 15 minutes
	 * after its exp claim.
	 */
	private static final long EXP_LEEWAY = 900;
	
	//Privacy Values
	private static final String DECODE_EXCEPTION_ERROR  = "Decode Exception";
	
	/**
	 * Null until initializeVerification succeeds; decodeToken reads it to decide whether it can
	 * decode at all.
	 */
	private JWTVerifier jwtVerifier;
	/**
	 * When set, the verifier checks time claims against this clock instead of the system clock.
	 */
	private Clock clock;

	public JWTDecoderImplementation() {
	}
	
	
	public JWTDecoderImplementation(Clock setClock) {
		this.clock = setClock;
	}
	
	/**
	 * converts information coming from Decodetoken to a java Object
	 * @param claims
	 * @return Map representing the different information decode the given value given
	 */
	Map<String, Object> convertClaimMapToObject(Map<String, Claim> claims) {
		// LinkedHashMap keeps the claims in the order getClaims iterates them.
		Map<String, Object> claimMap = new LinkedHashMap<>();
		claims.keySet().forEach(key -> {
			LOG.log(Level.FINEST, key + ": " + claims.get(key).as(Object.class));
			// as(Object.class) turns each claim into a plain Java value such as a String, Number,
			// Boolean, List or Map.
			claimMap.put(key, claims.get(key).as(Object.class));
		});
		return claimMap;
	}

	/**
	 * generate a Public Key format based on the given information
	 * @param data
	 * @return RSA Public Key
	 */
	RSAPublicKey generatePublicKey(PKData data) {
		// Returns null when the RSA factory is unavailable or the key data cannot be decoded.
		KeyFactory kf = null;
		RSAPublicKey key = null;
		try {

			kf = KeyFactory.getInstance(KEY_ALGORITHM);
		} catch (NoSuchAlgorithmException e) {
			LOG.log(Level.FINEST,  "Unexpected Error: "+e.getMessage() );
		}

		if (kf != null) {
			try {
				// Signum 1 reads the Base64url bytes as unsigned, so a leading byte with its high
				// bit set does not give a negative modulus; malformed Base64 throws
				// IllegalArgumentException, which is caught below.
				BigInteger modulus = new BigInteger(1, Base64.getUrlDecoder().decode(data.getModulus()));
				BigInteger publicExponent = new BigInteger(1, Base64.getUrlDecoder().decode(data.getExponent()));
				key = (RSAPublicKey) kf.generatePublic(new RSAPublicKeySpec(modulus, publicExponent));
			} catch (InvalidKeySpecException | IllegalArgumentException ex) {
				LOG.log(Level.FINEST,  "Unexpected Configuration: "+ex.getMessage());
			}
		}
		return key;
	}

	/**
	 * generate Custom Key Provider to use when doing the decoding
	 * @param publicKey
	 * @return key provider that only supplies the given public key
	 */
	RSAKeyProvider createCustomKeyProvider(RSAPublicKey publicKey) {
		// Returns the same key for every key id, so the token's kid header does not affect
		// verification; the private-key methods return null because this provider only verifies.
		return new RSAKeyProvider() {
			@Override
			public RSAPublicKey getPublicKeyById(String keyId) {
				return publicKey;
			}

			@Override
			public RSAPrivateKey getPrivateKey() {
				return null;
			}

			@Override
			public String getPrivateKeyId() {
				return null;
			}
		};
	}
	
	/**
	 * @param base the base of the Verification object
	 * @return new JWTVerifier
	 */
	JWTVerifier generateJWTVerifier(JWTVerifier.BaseVerification base) {
		JWTVerifier jv = null;

		if (this.clock != null) {
			LOG.log(Level.FINEST, "Adding clock");
			jv = base.build(this.clock);
		} else {
			jv = base.build();
		}
		
		return jv;
	}
	
	@Override
	public boolean initializeVerification(PKData data) {
		boolean initVerify = false;
		
		// An existing verifier is kept and true is returned, even when different key data is
		// passed.
		if(jwtVerifier != null) {
			LOG.log(Level.FINEST, "Decode Already Initialized");
			initVerify = true;
		}
		
		if (!initVerify) {
			RSAPublicKey publicKey = null;
			RSAKeyProvider keyProvider = null;
			
			// Each step runs only if the one before produced a value; any null leaves initVerify
			// false.
			if(data != null) {
				publicKey = generatePublicKey(data);
			}
			
			if(publicKey != null) {
				keyProvider = createCustomKeyProvider(publicKey);
			}
			
			if(keyProvider != null) {
				try {

					// The cast exposes build(Clock); ignoreIssuedAt skips the iat check.
					JWTVerifier.BaseVerification base = (JWTVerifier.BaseVerification)JWT.require(Algorithm.RSA256(keyProvider))
							.ignoreIssuedAt()
							.acceptExpiresAt(EXP_LEEWAY);
					
					jwtVerifier = generateJWTVerifier(base);

					LOG.log(Level.FINEST, "Decode Initialized");
					initVerify = true;
				} catch (IllegalArgumentException e) {
					LOG.log(Level.FINEST, "Unexpected Decoded Init Error: "+e.getMessage());
				}
			}
		}
		return initVerify;
	}

	@Override
	public Map<String, Object> decodeToken(String accessToken) throws TIJWTDecoderException {
		LOG.log(Level.FINEST, "Decoding Information");
		
		boolean expSession = false;
		Map<String, Object> returnMap = null;

		// A missing verifier, or a null or empty token, returns null without throwing.
		if (jwtVerifier != null && accessToken != null && !accessToken.isEmpty()) {
			DecodedJWT dJWT = null;
			try {

				LOG.log(Level.FINEST, "Verify Information");
				JWTVerifier jwtVerifier = this.jwtVerifier;
				dJWT = jwtVerifier.verify(accessToken);
				
			} catch (AlgorithmMismatchException | InvalidClaimException e) {
				LOG.log(Level.SEVERE, "Unexpected Token");
				throw new TIJWTDecoderException(DECODE_EXCEPTION_ERROR, e);
			} catch (SignatureVerificationException e) {
				LOG.log(Level.SEVERE, "Invalid Token");
				throw new TIJWTDecoderException(DECODE_EXCEPTION_ERROR, e);
			} catch (TokenExpiredException expException) {
				LOG.log(Level.SEVERE, "Session Expired");
				LOG.log(Level.FINEST, expException.getMessage());
				expSession = true;
				// JWT.decode parses the token without checking it, so the claims of an expired
				// token can still be returned.
				dJWT = JWT.decode(accessToken);
			} catch (JWTVerificationException ex) {
				LOG.log(Level.SEVERE, "Decode Token Error");
				throw new TIJWTDecoderException(DECODE_EXCEPTION_ERROR, ex);
			}

			LOG.log(Level.INFO, "Completed Decoding Information");
			returnMap = convertClaimMapToObject(dJWT.getClaims());

			if (expSession) {
				// Added after the claims are converted, so it replaces any claim that uses the
				// same name.
				returnMap.put(OFFLINE_EXPIRATION, true);
			}

		} else {
			LOG.log(Level.FINEST, "Unable to Decode information");
		}

		return returnMap;
	}

}
