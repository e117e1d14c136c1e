package com.ti.et.phoenix.license;

import com.ti.et.phoenix.license.authorization.AuthorizationResponse;
import com.ti.et.phoenix.license.config.LicenseConfig;
import com.ti.et.phoenix.license.config.LicenseFeatureName;
import com.ti.et.phoenix.license.errors.TILicenseError;
import com.ti.et.phoenix.license.exports.ITILicenseListener;
import com.ti.et.phoenix.license.json.TIJsonObject;
import com.ti.et.phoenix.license.jwt.PublicKeyHandler;
import com.ti.et.phoenix.license.model.AuthTokenData;
import com.ti.et.phoenix.license.oauth.ui.OAuthLogInDialogBridge;
import com.ti.et.phoenix.license.oauth.ui.OAuthProxyDialogBridge;

import java.io.File;
import java.net.URI;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import edtech.EdTechServerStub;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;

/**
 * One server stand-in for the whole test run, on the EDTECH_URL that the build sets: LicenseConfig
 * fixes its URL once per process, and the JWT decoder keeps the first public key it is given.
 */
public final class StandIn {

    public static final String ACCOUNT = "ana@example.org";

    private static EdTechServerStub server;

    private StandIn() {
    }

    /**
     * Starts the server once and sets LicenseConfig up as an application does.
     */
    public static synchronized void start() throws Exception {
        // Runs once per process, and synchronized so test classes starting together create one
        // server.
        if (server == null) {
            // EDTECH_URL must be set and carry a port; without it URI.create throws and no test
            // can start.
            server = new EdTechServerStub(URI.create(System.getenv("EDTECH_URL")).getPort(), ACCOUNT);
            server.start();
            LicenseConfig config = LicenseConfig.getInstance();
            // Product 0 is set before setHardwareID because the ID depends on the product.
            config.setProduct(LicenseFeatureName.values()[0]);
            config.setAcctPath("target/test-account");
            config.setHardwareID();
            // Done once only, since the decoder keeps the first public key it is given.
            config.initializeJWTDecoder(new PublicKeyHandler().initPublicKey());
        }
    }

    public static File accountFile() {
        return new File(LicenseConfig.getInstance().getAcctPath());
    }

    /**
     * Arguments alternate key, value: keys must be Strings, an odd count throws
     * ArrayIndexOutOfBoundsException, and a repeated key keeps its last value.
     */
    public static TIJsonObject json(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return new TIJsonObject(map, "unsigned.token.");
    }

    /** A signed-in account's token data, issued now for an hour. */
    public static AuthTokenData token() {
        // expires_in 3600 with issued_at now, so the token is live for an hour from the call.
        return new AuthTokenData(new AuthorizationResponse(json("access_token", "a", "refresh_token", "r",
                "expires_in", 3600, "issued_at", Instant.now().getEpochSecond())), ACCOUNT);
    }

    /** Records what the library tells the application. */
    public static class Listener implements ITILicenseListener {
        private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

        @Override
        public void validateLicenseResult(boolean isLicenseValid) {
            results.add(isLicenseValid);
        }

        @Override
        public void validateLicenseResult(TILicenseError error) {
            results.add(error);
        }

        public Object next() throws InterruptedException {
            // Gives null after 30 seconds without a result instead of blocking forever; nextError
            // then fails on the null.
            return results.poll(30, TimeUnit.SECONDS);
        }

        public TILicenseError nextError() throws InterruptedException {
            return assertInstanceOf(TILicenseError.class, next());
        }
    }

    /** Sign-in dialog that presses Sign In, or closes at once, and returns once it is closed. */
    public static class SignInDialog extends OAuthLogInDialogBridge {
        private final boolean signIn;
        /**
         * Created only in showDialog when signIn is true, so closeDialog expects a showing that
         * pressed Sign In.
         */
        private CountDownLatch closed;

        public SignInDialog(boolean signIn) {
            this.signIn = signIn;
        }

        @Override
        public void showDialog() {
            if (!signIn) {
                closeDialogCalled();
                return;
            }
            closed = new CountDownLatch(1);
            btnSignInCalled();
            try {
                // After 30 seconds without closeDialog the dialog closes itself, so a stuck flow
                // ends the test instead of hanging it.
                if (!closed.await(30, TimeUnit.SECONDS)) {
                    closeDialogCalled();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        @Override
        public void closeDialog() {
            closed.countDown();
        }
    }

    /** Proxy dialog that must not be shown. */
    public static class NoProxyDialog extends OAuthProxyDialogBridge {
        @Override
        public void showDialog(boolean failed) {
            // Throwing fails the test if any proxy prompt is raised.
            throw new AssertionError("proxy dialog shown");
        }

        @Override
        public void closeDialog() {
        }
    }
}
