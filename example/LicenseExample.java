/*
 * Example: a console application that plays the caller of the library. It sets up LicenseConfig,
 * hands in its listener and the two dialog bridges, signs in, shows the account and signs out.
 *
 * Run (see README): java -cp "target/classes:$(cat target/classpath.txt)" example/LicenseExample.java [product position] [account folder]
 */

import com.ti.et.phoenix.license.config.LicenseConfig;
import com.ti.et.phoenix.license.config.LicenseFeatureName;
import com.ti.et.phoenix.license.errors.TILicenseError;
import com.ti.et.phoenix.license.exports.ITILicenseListener;
import com.ti.et.phoenix.license.mediator.LicenseMediator;
import com.ti.et.phoenix.license.oauth.ui.OAuthLogInDialogBridge;
import com.ti.et.phoenix.license.oauth.ui.OAuthProxyDialogBridge;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.CountDownLatch;

public class LicenseExample {

    private static final BufferedReader CONSOLE = new BufferedReader(new InputStreamReader(System.in));

    public static void main(String[] args) {
        LicenseConfig config = LicenseConfig.getInstance();
        // args[0] indexes LicenseFeatureName.values(), with 0 when absent; a non-number throws
        // NumberFormatException and an index past the last product throws
        // ArrayIndexOutOfBoundsException.
        config.setProduct(LicenseFeatureName.values()[args.length > 0 ? Integer.parseInt(args[0]) : 0]);
        config.setAcctPath(args.length > 1 ? args[1] : "target/example");
        // Call this after setProduct: the hardware ID depends on the product, since the fourth
        // product's ID differs from the first three.
        config.setHardwareID();

        LicenseMediator mediator = new LicenseMediator(new ConsoleListener(), new ConsoleSignInDialog(), new ConsoleProxyDialog());
        // The boolean result is ignored here; the listener prints the outcome, a true/false or an
        // error.
        mediator.initializeFlow();
        System.out.println("Account: " + mediator.getEntitlementInformation().getAccount());
        System.out.println("My licenses: " + config.getMyLicenseLink());
        mediator.logoutFlow();
    }

    /**
     * Returns null at end of input or on a read error, and every caller treats null as cancel.
     */
    private static String readLine(String prompt) {
        System.out.print(prompt);
        System.out.flush();
        try {
            return CONSOLE.readLine();
        } catch (IOException e) {
            return null;
        }
    }

    /** Prints each result. */
    static class ConsoleListener implements ITILicenseListener {
        @Override
        public void validateLicenseResult(boolean isLicenseValid) {
            System.out.println("Licence result: " + isLicenseValid);
        }

        @Override
        public void validateLicenseResult(TILicenseError error) {
            System.out.println("Licence error: " + error.getErrorCodeText());
            System.out.println("  " + error.getErrorDescription());
            System.out.println("  " + error.getErrorWebLink());
            System.out.println("  action: " + error.getErrorAction());
        }
    }

    /** Sign-in dialog: Enter signs in through the browser, q closes it. */
    static class ConsoleSignInDialog extends OAuthLogInDialogBridge {
        /**
         * showDialog blocks on this latch, so countDown comes from another thread; volatile lets
         * that thread see the latch created for the current showing.
         */
        private volatile CountDownLatch closed = new CountDownLatch(1);

        @Override
        public void showDialog() {
            String answer = readLine("Sign in: press Enter to open the browser, or q and Enter to cancel: ");
            if (answer == null || answer.trim().equalsIgnoreCase("q")) {
                // Cancel: nothing is waited for, and the latch is left as it was.
                closeDialogCalled();
                return;
            }
            // A fresh latch for each showing, because a latch that has reached zero never blocks
            // again.
            closed = new CountDownLatch(1);
            btnSignInCalled();
            // The library reads the listener's reply once this returns, so wait for closeDialog
            try {
                closed.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        @Override
        public void closeDialog() {
            closed.countDown();
        }
    }

    /** Proxy dialog: asks for the proxy's user name and password; an empty user name cancels. */
    static class ConsoleProxyDialog extends OAuthProxyDialogBridge {
        @Override
        public void showDialog(boolean failed) {
            if (failed) {
                // true means the credentials given last time were refused, so the prompt runs
                // again.
                System.out.println("The proxy refused the last user name and password.");
            }
            String username = readLine("Proxy user name (empty to cancel): ");
            // A null (end of input) or empty user name cancels, and the password is never asked
            // for.
            if (username == null || username.isEmpty()) {
                closeDialog();
                return;
            }
            btnOkCalled(username, readLine("Proxy password: "));
        }

        @Override
        public void closeDialog() {
            // Nothing to hide on a console
        }
    }
}
