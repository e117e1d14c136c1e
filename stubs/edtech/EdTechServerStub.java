/*
 * Stand-in for the EdTech servers that the library talks to: the sign-in service, the token
 * endpoint and the licence server, none of which can be reached here. It serves, on 127.0.0.1,
 * what config.LicTokenEndpoint builds, with the JDK alone:
 *   GET  /                                   200, the library's connectivity check
 *   GET  /.well-known/jwks.json              the RSA public key it made at start
 *   GET  [/<locale>]/user/oauth20/authz      sign-in page: nobody types a password, it redirects to
 *                                            redirect_uri with a new code and the state
 *   POST /user/oauth20/token                 authorization_code (PKCE) and refresh_token grants,
 *                                            with an RS256 id_token for the account given at start
 *   POST /authz/.jwt?<feature>&...           licence request: as a licence server's stand-in it
 *                                            always refuses (noLicenseFound), it never grants one
 *   POST /authz/.json?<jti>&release          release: no lease was granted, so 404
 *   GET  [/<locale>]/user/oauth20/signout    revokes the tokens issued to the client
 *
 * Run: java stubs/edtech/EdTechServerStub.java <port> <account e-mail>
 */
package edtech;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.time.Instant;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EdTechServerStub {

    private static final long TOKEN_LIFETIME = 3600;
    private static final long LICENCE_LIFETIME = 3600;

    private final HttpServer server;
    private final KeyPair keys;
    private final String kid;
    private final String account;
    private final SecureRandom random = new SecureRandom();

    /** Sign-in codes not used yet. */
    private final Map<String, AuthCode> codes = new ConcurrentHashMap<>();
    /** Tokens issued and not revoked, by token. */
    private final Map<String, Grant> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, Grant> refreshTokens = new ConcurrentHashMap<>();

    private record AuthCode(String clientId, String redirectUri, String nonce, String challenge) {
    }

    private record Grant(String clientId, long exp) {
    }

    public EdTechServerStub(int port, String account) throws IOException, GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        this.keys = generator.generateKeyPair();
        this.kid = randomString(8);
        this.account = account;
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: java stubs/edtech/EdTechServerStub.java <port> <account e-mail>");
            System.exit(2);
        }
        EdTechServerStub stub = new EdTechServerStub(Integer.parseInt(args[0]), args[1]);
        stub.start();
        System.out.println("EdTech server stand-in on http://127.0.0.1:" + stub.getPort() + " for " + args[1]);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        try {
            if (path.equals("/") && method.equals("GET")) {
                send(exchange, 200, "text/plain", "EdTech server stand-in");
            } else if (path.equals("/.well-known/jwks.json") && method.equals("GET")) {
                RSAPublicKey key = (RSAPublicKey) keys.getPublic();
                send(exchange, 200, "application/json", "{\"keys\":[" + json(map("kty", "RSA", "kid", kid,
                        "n", unsigned(key.getModulus()), "e", unsigned(key.getPublicExponent()))) + "]}");
            } else if (path.matches("(/[^/]+)?/user/oauth20/authz") && method.equals("GET")) {
                authorize(exchange);
            } else if (path.equals("/user/oauth20/token") && method.equals("POST")) {
                token(exchange);
            } else if (path.equals("/authz/.jwt") && method.equals("POST")) {
                licence(exchange);
            } else if (path.equals("/authz/.json") && method.equals("POST")) {
                send(exchange, 404, "application/json", "{\"error\":\"leaseIdNotMatching\"}");
            } else if (path.matches("(/[^/]+)?/user/oauth20/signout") && method.equals("GET")) {
                String client = params(exchange.getRequestURI().getRawQuery()).get("oauthConsumerKey");
                accessTokens.values().removeIf(grant -> grant.clientId().equals(client));
                refreshTokens.values().removeIf(grant -> grant.clientId().equals(client));
                send(exchange, 200, "text/html", "<html><body>Signed out</body></html>");
            } else {
                send(exchange, 404, "application/json", "{\"error\":\"notFound\"}");
            }
        } catch (GeneralSecurityException e) {
            send(exchange, 500, "application/json", "{\"error\":\"serverError\"}");
        }
    }

    private void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
        String redirect = query.get("redirect_uri");
        String state = query.getOrDefault("state", "");
        if (redirect == null) {
            send(exchange, 400, "text/plain", "redirect_uri missing");
            return;
        }
        String location;
        // code_challenge_method is never read here: the verifier is later checked only against a
        // SHA-256 (S256) challenge. PKCE also defines the plain method, which this stub would
        // refuse because the digest never equals the raw verifier.
        if (state.isEmpty() || query.get("code_challenge") == null) {
            location = redirect + "?error=invalid_request&state=" + state;
        } else {
            String code = randomString(24);
            codes.put(code, new AuthCode(query.get("client_id"), redirect, query.get("nonce"), query.get("code_challenge")));
            // Code first and state last, as the library's listener reads them
            location = redirect + "?code=" + code + "&state=" + state;
        }
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private void token(HttpExchange exchange) throws IOException, GeneralSecurityException {
        Map<String, String> form = params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String clientId = form.get("client_id");
        String nonce = null;
        boolean granted = false;
        if ("authorization_code".equals(form.get("grant_type"))) {
            AuthCode code = form.get("code") == null ? null : codes.remove(form.get("code"));
            granted = code != null && code.clientId().equals(clientId)
                    && code.redirectUri().equals(form.get("redirect_uri"))
                    && form.get("code_verifier") != null
                    && code.challenge().equals(sha256(form.get("code_verifier")));
            nonce = code == null ? null : code.nonce();
        } else if ("refresh_token".equals(form.get("grant_type"))) {
            Grant grant = form.get("refresh_token") == null ? null : refreshTokens.get(form.get("refresh_token"));
            granted = grant != null && grant.clientId().equals(clientId);
        }
        if (!granted) {
            send(exchange, 400, "application/json", "{\"error\":\"invalid_grant\"}");
            return;
        }
        long now = Instant.now().getEpochSecond();
        String accessToken = randomString(32);
        String refreshToken = randomString(32);
        accessTokens.put(accessToken, new Grant(clientId, now + TOKEN_LIFETIME));
        refreshTokens.put(refreshToken, new Grant(clientId, Long.MAX_VALUE));
        Map<String, Object> claims = map("iss", issuer(exchange), "aud", clientId, "email", account);
        if (nonce != null) {
            claims.put("nonce", nonce);
        }
        claims.put("iat", now);
        claims.put("exp", now + TOKEN_LIFETIME);
        send(exchange, 200, "application/json", json(map("access_token", accessToken, "refresh_token", refreshToken,
                "expires_in", TOKEN_LIFETIME, "issued_at", now, "id_token", sign(claims))));
    }

    private void licence(HttpExchange exchange) throws IOException, GeneralSecurityException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        Grant grant = authorization == null || !authorization.startsWith("Bearer ") ? null
                : accessTokens.get(authorization.substring("Bearer ".length()));
        long now = Instant.now().getEpochSecond();
        if (grant == null || grant.exp() < now) {
            send(exchange, 401, "application/json", "{\"error\":\"notAuthorized\"}");
            return;
        }
        String rawQuery = exchange.getRequestURI().getRawQuery();
        String feature = rawQuery == null ? "" : decode(rawQuery.split("&")[0].split("=")[0]);
        // A licence server's stand-in: every request is refused, in the form the library reads
        send(exchange, 200, "application/jwt", sign(map("iss", issuer(exchange), "jti", randomString(16), "iat", now,
                "exp", now + LICENCE_LIFETIME, feature + "_errorCode", "noLicenseFound")));
    }

    private String issuer(HttpExchange exchange) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host");
    }

    private String sign(Map<String, Object> claims) throws GeneralSecurityException {
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        String content = encoder.encodeToString(json(map("alg", "RS256", "typ", "JWT", "kid", kid)).getBytes(StandardCharsets.UTF_8))
                + "." + encoder.encodeToString(json(claims).getBytes(StandardCharsets.UTF_8));
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(content.getBytes(StandardCharsets.US_ASCII));
        return content + "." + encoder.encodeToString(signature.sign());
    }

    private static String sha256(String text) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.US_ASCII));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
    }

    private static String unsigned(BigInteger value) {
        byte[] bytes = value.toByteArray();
        if (bytes.length > 1 && bytes[0] == 0) {
            bytes = Arrays.copyOfRange(bytes, 1, bytes.length);
        }
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private String randomString(int length) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static String json(Map<String, Object> map) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append(quote(entry.getKey())).append(':');
            sb.append(entry.getValue() instanceof Number ? entry.getValue().toString() : quote(String.valueOf(entry.getValue())));
        }
        return sb.append('}').toString();
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                params.put(decode(equals < 0 ? pair : pair.substring(0, equals)), equals < 0 ? "" : decode(pair.substring(equals + 1)));
            }
        }
        return params;
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
