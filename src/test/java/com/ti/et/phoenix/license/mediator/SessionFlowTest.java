package com.ti.et.phoenix.license.mediator;

import com.ti.et.phoenix.license.StandIn;
import com.ti.et.phoenix.license.config.LicenseConfig;
import com.ti.et.phoenix.license.consumption.LicenseConsumptionHandler;
import com.ti.et.phoenix.license.consumption.LicenseResponse;
import com.ti.et.phoenix.license.errors.LicenseErrorAction;
import com.ti.et.phoenix.license.errors.LicenseErrorCode;
import com.ti.et.phoenix.license.errors.TILicenseError;
import com.ti.et.phoenix.license.exceptions.TILicenseException;
import com.ti.et.phoenix.license.model.AuthTokenData;
import com.ti.et.phoenix.license.model.LicenseStoreData;
import com.ti.et.phoenix.license.refresh.TIRefreshHandler;
import com.ti.et.phoenix.license.storage.LicenseStorageHandler;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.time.Instant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The jobs of a running session. The licence server's stand-in never grants a licence, so each test
 * begins behind that check: a signed-in account's token, a session's claims (not a licence that
 * LicenseValidator accepts) beside it, and the account file saved.
 */
class SessionFlowTest {

    private LicenseResponse session;
    private LicenseStorageHandler storage;

    @BeforeAll
    static void startServer() throws Exception {
        StandIn.start();
    }

    @BeforeEach
    void signedInSession() throws Exception {
        StandIn.Listener signIn = new StandIn.Listener();
        LicenseMediator mediator = new LicenseMediator(signIn, null, new StandIn.NoProxyDialog());
        mediator.setIsUIFlow(false);
        FirstLaunchTest.firstLaunch(mediator, signIn);

        // Times are epoch seconds; with now = 1000 the claims are iat 1000, rfr 1001, exp 4600,
        // ibb 940 and ibe 87400.
        long now = Instant.now().getEpochSecond();
        session = new LicenseResponse(StandIn.json("iss", LicenseConfig.getInstance().getEnvironmentURL(), "jti", "lease-1",
                "iat", now, "rfr", now + 1, "exp", now + 3600, "ibb", now - 60, "ibe", now + 86400));
        LicenseStoreData store = LicenseStoreData.getInstance();
        store.setLicenseData(session);
        storage = new LicenseStorageHandler(LicenseConfig.getInstance().getAcctPath());
        // The save must succeed, because the tests below check whether flows remove this file.
        assertTrue(storage.saveLicenseInfo(store.getAuthTokenData(), session, store.getPKData()));
    }

    private LicenseMediator mediator() {
        return new LicenseMediator(new StandIn.Listener(), null, new StandIn.NoProxyDialog());
    }

    @Test
    void backgroundRefreshRefusedShutsDownAndDeletesTheAccountFile() throws Exception {
        StandIn.Listener listener = new StandIn.Listener();
        TIRefreshHandler refresh = new TIRefreshHandler(listener, storage);
        refresh.start();

        TILicenseError error = listener.nextError();
        assertEquals("V201", error.getErrorCode());
        assertEquals(LicenseErrorAction.REFRESH_SHUTDOWN, error.getErrorAction());
        // Waits at most 5 seconds for the refresh thread to end; it must have stopped and removed
        // the account file by then.
        refresh.join(5000);
        assertFalse(refresh.isAlive());
        assertFalse(StandIn.accountFile().exists());
    }

    @Test
    void releaseRefusedByTheServerForcesSignOut() {
        TILicenseError error = mediator().releaseLicenseFlow();

        assertEquals(LicenseErrorCode.TI_SIGNOUTERROR.getError(), error.getErrorCode());
        assertEquals(LicenseErrorAction.FORCE_SIGNOUT_ACTION, error.getErrorAction());
    }

    @Test
    void signOutDeletesTheAccountFileAndOpensTheSignOutPage() throws Exception {
        // The token is read before sign-out so the same access token can be sent to the licence
        // server afterwards.
        AuthTokenData token = LicenseStoreData.getInstance().getAuthTokenData();
        mediator().logoutFlow();
        assertFalse(StandIn.accountFile().exists());

        // The sign-out page, opened through the browser's stand-in, revokes the account's tokens:
        // the licence request then answers 401 notAuthorized (V202) instead of the refusal (V201)
        String code = null;
        // The revocation may land after logoutFlow returns, so the request is retried every 100
        // ms, up to 100 times, until it answers V202.
        for (int i = 0; i < 100 && !"V202".equals(code); i++) {
            Thread.sleep(100);
            try {
                new LicenseConsumptionHandler().initLicenseConsumptionFlow(token);
            } catch (TILicenseException e) {
                code = e.getErrorCode().getError();
            }
        }
        assertEquals("V202", code);
    }

    @Test
    void closeRefreshOnlyLogsTheRefusalAndSavesNothing() {
        // The file is removed first, so its absence afterwards shows closeRefreshFlow wrote
        // nothing; assertSame shows the stored licence object was not replaced.
        StandIn.accountFile().delete();

        mediator().closeRefreshFlow();

        assertFalse(StandIn.accountFile().exists());
        assertSame(session, LicenseStoreData.getInstance().getLicenseData());
    }
}
