package com.ti.et.phoenix.license.oauth.socket;

import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

class OAuthSocketListenerTest {

    /**
     * Builds a raw request: the request line, one Host header and the blank line that ends the
     * headers.
     */
    private static Map<String, String> read(String requestLine) {
        return new OAuthSocketListener().generateDataFromHeader(new StringBuffer(requestLine + "\r\nHost: 127.0.0.1\r\n\r\n"));
    }

    @Test
    void readsTheBrowsersRequest() {
        assertEquals(Map.of("code", "ab-1_Z", "state", "x_9-Q"), read("GET /login?code=ab-1_Z&state=x_9-Q HTTP/1.1"));
        // The state is random Base64URL text, which may itself hold "HTTP"
        assertEquals(Map.of("code", "ab", "state", "aHTTPb"), read("GET /login?code=ab&state=aHTTPb HTTP/1.1"));
        // A code that can't be matched to a state is a failure
        assertEquals(Map.of("error", "GenericErrorCode"), read("GET /login?code=ab&session=1 HTTP/1.1"));
        // An error sent by the server comes through under its own name.
        assertEquals(Map.of("error", "invalid_request"), read("GET /login?error=invalid_request&state=x HTTP/1.1"));
        // A request without a query, such as a browser's icon fetch, is a generic failure.
        assertEquals(Map.of("error", "GenericErrorCode"), read("GET /favicon.ico HTTP/1.1"));
    }
}
