/*
 * Runs the library's proxy sign-in flow against a local proxy that demands Basic authentication,
 * and checks that a refused pair brings the dialog back. Setup writes a password file and a config
 * into a world-writable temporary folder. It then starts the proxy on a free loopback port, waits
 * until the port accepts connections, and points the JVM's HTTP proxy properties at it. Teardown
 * clears those properties and the default Authenticator before stopping the process. The test's
 * dialog answers with a wrong password first and the right one second, recording the failed flag
 * each call receives.
 */
package com.ti.et.phoenix.license.mediator;

import com.ti.et.phoenix.license.StandIn;
import com.ti.et.phoenix.license.model.ProxyData;
import com.ti.et.phoenix.license.oauth.ui.OAuthProxyDialogBridge;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.net.Authenticator;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Proxy credentials against a real proxy that demands Basic authentication: Debian's squid, which
 * answers a refused pair with 407 again. (Debian's tinyproxy answers a refused pair with 401, which
 * the library, reading 407 alone, can't tell from a server's reply.)
 */
class ProxyFlowTest {

    private Process proxy;

    @BeforeEach
    void startProxy() throws Exception {
        StandIn.start();
        int port;
        // Binding to port 0 lets the OS pick a free port; the socket is closed at once so the
        // proxy can bind the same number.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // squid's helpers run as its own user: the folder, under the temporary folder, is open to it
        Path dir = Files.createTempDirectory("squid");
        Files.setPosixFilePermissions(dir, PosixFilePermissions.fromString("rwxrwxrwx"));
        // openssl passwd -apr1 prints an MD5-based hash of "right" ending in a newline, so the
        // file holds one line "user:<hash>", the form the Basic helper reads.
        Process hash = new ProcessBuilder("openssl", "passwd", "-apr1", "right").start();
        Files.writeString(dir.resolve("passwd"), "user:" + new String(hash.getInputStream().readAllBytes()));
        Path conf = Files.writeString(dir.resolve("squid.conf"), String.join("\n",
                "http_port 127.0.0.1:" + port,
                "auth_param basic program /usr/lib/squid/basic_ncsa_auth " + dir.resolve("passwd"),
                "acl authed proxy_auth REQUIRED",
                "http_access allow authed",
                "http_access deny all",
                "pid_filename " + dir.resolve("squid.pid"),
                "cache_log " + dir.resolve("cache.log"),
                "access_log none",
                "shutdown_lifetime 0 seconds", ""));
        proxy = new ProcessBuilder("squid", "-N", "-f", conf.toString()).redirectOutput(dir.resolve("out.log").toFile())
                .redirectErrorStream(true).start();
        // Tries up to 100 times with 100 ms between tries, about 10 seconds. If the proxy never
        // answers, the loop just ends and the test fails later at its first request.
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                break;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        // Without this the JVM sends requests for 127.* past the proxy
        System.setProperty("http.nonProxyHosts", "");
    }

    @AfterEach
    void stopProxy() throws Exception {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
        // Removes any default authenticator installed during the test, so later tests start
        // without one.
        Authenticator.setDefault(null);
        proxy.destroy();
        proxy.waitFor();
    }

    @Test
    void refusedPairIsAskedAgainAndTheRightPairPasses() {
        List<Boolean> failedFlags = new ArrayList<>();
        OAuthProxyDialogBridge dialog = new OAuthProxyDialogBridge() {
            @Override
            public void showDialog(boolean failed) {
                failedFlags.add(failed);
                // The first prompt gets "wrong", which the proxy refuses with 407, so the flow is
                // expected to show the dialog again with failed set to true. The second prompt
                // gets "right", which gives the recorded flags [false, true].
                btnOkCalled("user", failedFlags.size() == 1 ? "wrong" : "right");
            }

            @Override
            public void closeDialog() {
            }
        };

        ProxyData data = new LicenseMediator(new StandIn.Listener(), null, dialog).startProxyFlow();

        assertEquals(List.of(false, true), failedFlags);
        assertEquals("user", data.getUsername());
        assertEquals("right", data.getPassword());
    }
}
