package com.ti.et.phoenix.license.mediator;

import com.ti.et.phoenix.license.StandIn;
import com.ti.et.phoenix.license.errors.LicenseErrorAction;
import com.ti.et.phoenix.license.errors.TILicenseError;
import com.ti.et.phoenix.license.model.AuthTokenData;
import com.ti.et.phoenix.license.model.LicenseStoreData;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

/**
 * First launch against the stand-ins: sign-in through the browser's stand-in, public key, token,
 * and the licence request, which the licence server's stand-in always refuses.
 */
class FirstLaunchTest {

    @BeforeAll
    static void startServer() throws Exception {
        StandIn.start();
    }

    @BeforeEach
    void noAccountFile() {
        // The result of delete is not checked, so a file that is already missing is fine.
        StandIn.accountFile().delete();
    }

    /** Runs initializeFlow and returns the refusal the listener got. */
    static TILicenseError firstLaunch(LicenseMediator mediator, StandIn.Listener listener) throws Exception {
        assertFalse(mediator.initializeFlow());
        // nextError waits up to 30 seconds and fails unless the next result is a TILicenseError.
        TILicenseError error = listener.nextError();
        assertEquals("V201", error.getErrorCode());
        assertEquals(LicenseErrorAction.SIGNOUT_ACTION, error.getErrorAction());
        return error;
    }

    @Test
    void dialogSignInEndsInTheRefusalWithTheAccountsTokenStored() throws Exception {
        StandIn.Listener listener = new StandIn.Listener();
        firstLaunch(new LicenseMediator(listener, new StandIn.SignInDialog(true), new StandIn.NoProxyDialog()), listener);

        AuthTokenData token = LicenseStoreData.getInstance().getAuthTokenData();
        // The refused licence still leaves the signed-in account's token in LicenseStoreData,
        // while no account file is written.
        assertEquals(StandIn.ACCOUNT, token.getEmail());
        assertFalse(token.getAccessToken().isEmpty());
        assertFalse(StandIn.accountFile().exists());
    }

    @Test
    void dialogClosedWithoutSigningInGivesFalse() throws Exception {
        StandIn.Listener listener = new StandIn.Listener();
        LicenseMediator mediator = new LicenseMediator(listener, new StandIn.SignInDialog(false), new StandIn.NoProxyDialog());

        assertFalse(mediator.initializeFlow());
        // Closing the dialog gives the listener a plain false rather than an error.
        assertEquals(false, listener.next());
    }

    @Test
    void nonUiSignInRunsTwiceInOneProcess() throws Exception {
        StandIn.Listener listener = new StandIn.Listener();
        LicenseMediator mediator = new LicenseMediator(listener, null, new StandIn.NoProxyDialog());
        // With the UI flow off, the null sign-in dialog is never used.
        mediator.setIsUIFlow(false);

        firstLaunch(mediator, listener);
        String firstToken = LicenseStoreData.getInstance().getAuthTokenData().getAccessToken();
        firstLaunch(mediator, listener);
        // The second run gets a new access token, so it signs in again rather than reusing the
        // first token.
        assertNotEquals(firstToken, LicenseStoreData.getInstance().getAuthTokenData().getAccessToken());
    }

    @Test
    void accountFileWithoutValidLicenceIsDeletedAndFirstLaunchRuns() throws Exception {
        File file = StandIn.accountFile();
        file.getParentFile().mkdirs();
        // Text that is not an account stands for an account file with no valid licence.
        Files.writeString(file.toPath(), "not an account");
        StandIn.Listener listener = new StandIn.Listener();
        LicenseMediator mediator = new LicenseMediator(listener, null, new StandIn.NoProxyDialog());
        mediator.setIsUIFlow(false);

        assertNotNull(firstLaunch(mediator, listener));
        // The flow deletes that file before it ends in the usual refusal.
        assertFalse(file.exists());
    }
}
