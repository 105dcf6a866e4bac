/*
 * Runs an in-memory OAuth2 authorization server on the loopback address. /authorize stores the
 * request's query under a fresh random code and redirects to redirect_uri with that code, or with
 * an error when response_type is not code or no code_challenge is sent. /token removes the code on
 * first use, even when the checks fail, and then checks the S256 verifier, client id and redirect
 * URI. It also accepts a refresh token once, for the client it was issued to. Each grant issues a
 * new refresh token and an access token that the server never records. While broken is set, /token
 * answers 500.
 */
package com.altero.pugpig.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the publisher's sign-in server: an OAuth2 authorization server with PKCE on
 * 127.0.0.1 at a free port. /authorize records the code challenge and redirects to the redirect
 * URI with a code; /token trades a code whose verifier matches the challenge (S256) and whose
 * client id and redirect URI match the authorize request for access and refresh tokens, and
 * trades a refresh token for new ones. Anything else gets an OAuth error.
 */
public class SignInServer {
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    /** The authorize request's parameters, by the code it was given. */
    private final Map<String, Map<String, String>> authorizations = new ConcurrentHashMap<>();
    /** The client id each refresh token was issued to. */
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    /** While set, the token endpoint answers 500, as a server that has broken down. */
    public volatile boolean broken;

    public SignInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/authorize", this::authorize);
        server.createContext("/token", this::token);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> query = parameters(exchange.getRequestURI().getRawQuery());
        String location = query.get("redirect_uri");
        if (!"code".equals(query.get("response_type")) || query.get("code_challenge") == null) {
            location += "?error=invalid_request&error_description=PKCE+code+challenge+required";
        } else {
            String code = newToken();
            authorizations.put(code, query);
            location += "?code=" + code;
        }
        exchange.getResponseHeaders().add("Location", location);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private void token(HttpExchange exchange) throws IOException {
        if (broken) {
            answer(exchange, 500, "{\"error\":\"server_error\"}");
            return;
        }
        Map<String, String> form = parameters(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String clientId = form.get("client_id");
        boolean granted;
        if ("authorization_code".equals(form.get("grant_type"))) {
            Map<String, String> authorization = authorizations.remove(String.valueOf(form.get("code")));
            granted = authorization != null
                    && authorization.get("code_challenge").equals(s256(String.valueOf(form.get("code_verifier"))))
                    && Objects.equals(clientId, authorization.get("client_id"))
                    && Objects.equals(form.get("redirect_uri"), authorization.get("redirect_uri"));
        } else if ("refresh_token".equals(form.get("grant_type"))) {
            granted = refreshTokens.remove(String.valueOf(form.get("refresh_token")), clientId);
        } else {
            answer(exchange, 400, "{\"error\":\"unsupported_grant_type\"}");
            return;
        }
        if (!granted) {
            answer(exchange, 400, "{\"error\":\"invalid_grant\"}");
            return;
        }
        String refreshToken = newToken();
        refreshTokens.put(refreshToken, clientId);
        answer(exchange, 200, "{\"access_token\":\"" + newToken() + "\",\"token_type\":\"Bearer\",\"expires_in\":3600,"
                + "\"refresh_token\":\"" + refreshToken + "\"}");
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parameters(String encoded) {
        Map<String, String> parameters = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] nameValue = pair.split("=", 2);
                parameters.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return parameters;
    }

    private static String s256(String verifier) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
