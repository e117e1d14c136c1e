/*
 * Saves an account whose licence token is unsigned (alg none), then reads the file back directly
 * to check its layout. It then expects reading the file through the handler to fail and deleting
 * it to succeed. The file is Base64 over Java properties text holding access_token, email and
 * license_token among its keys.
 */
package com.ti.et.phoenix.license.storage;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.ti.et.phoenix.license.StandIn;
import com.ti.et.phoenix.license.config.LicenseConfig;
import com.ti.et.phoenix.license.consumption.LicenseResponse;
import com.ti.et.phoenix.license.json.TIJsonObject;
import com.ti.et.phoenix.license.jwt.PublicKeyHandler;
import com.ti.et.phoenix.license.model.AuthTokenData;
import com.ti.et.phoenix.license.model.LicenseData;

import org.junit.jupiter.api.Test;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LicenseStorageHandlerTest {

    @Test
    void savedAccountWhoseLicenceTokenIsNotSignedIsRefusedAndDeleted() throws Exception {
        StandIn.start();
        AuthTokenData token = StandIn.token();
        // Algorithm.none() gives a JWT whose signature part is empty, so it parses but has nothing
        // for the public key to verify.
        String unsigned = JWT.create().withIssuer("issuer").withJWTId("lease-1").sign(Algorithm.none());
        LicenseData licence = new LicenseData(new LicenseResponse(new TIJsonObject(Map.of("iss", "issuer", "jti", "lease-1"), unsigned)));
        LicenseStorageHandler storage = new LicenseStorageHandler(LicenseConfig.getInstance().getAcctPath());
        File file = StandIn.accountFile();

        assertTrue(storage.saveLicenseInfo(token, licence, new PublicKeyHandler().initPublicKey()));
        Properties saved = new Properties();
        // The file is decoded from Base64 first, and only the decoded text is loaded as
        // properties.
        saved.load(new StringReader(new String(Base64.getDecoder().decode(Files.readAllBytes(file.toPath())))));
        assertEquals("a", saved.getProperty("access_token"));
        assertEquals(StandIn.ACCOUNT, saved.getProperty("email"));
        assertEquals(unsigned, saved.getProperty("license_token"));

        // The read is expected to refuse the saved file; the delete is then called explicitly and
        // must remove it.
        assertFalse(storage.readLicenseInfo(LicenseConfig.getInstance().getHardwareID()));
        assertTrue(storage.deleteLicenseInfo());
        assertFalse(file.exists());
    }
}
