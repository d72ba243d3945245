// Server stand-in (stubs/server): the desktop sign-in auth server that the QR sign-in screen
// (QRCodeSignInActivity) talks to, on the stand-in's HTTP port (settings auth.server and
// auth.test.server): /info names the user a sign-in code was shown for, /qrget takes a scanned
// code (with ?action=cancel, its cancellation), /authwindownew the phone's confirmation (JSON
// encrypted with the app's AES key, holding the account and the code). Store.desktopSignIns keeps
// each code's state.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DesktopSignIn {
    /** The app's AES key (AESUtils.key_aes), with which codes and confirmations are encrypted. */
    static final String KEY = "YOUR_AES_KEY_16B";

    static void register(HttpServer http, final ImServer server) {
        http.createContext("/info", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                Store.User u;
                synchronized (server.store) {
                    u = server.store.user(param(ex, "id"));
                }
                HttpEndpoints.json(ex, 200, u == null ? "[]" : "[{\"value\":" + HttpEndpoints.quote(u.nick) + "}]");
            }
        });
        http.createContext("/qrget", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String code = new String(HttpEndpoints.readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
                synchronized (server.store) {
                    server.store.desktopSignIns.put(code, "cancel".equals(param(ex, "action")) ? "cancelled" : "scanned");
                }
                HttpEndpoints.json(ex, 200, "{}");
            }
        });
        http.createContext("/authwindownew", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String body = new String(HttpEndpoints.readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
                String confirmation;
                try {
                    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
                    confirmation = new String(cipher.doFinal(Base64.getDecoder().decode(body.trim())), StandardCharsets.UTF_8);
                } catch (Exception e) {
                    HttpEndpoints.json(ex, 200, "{\"error\":\"unreadable\"}");
                    return;
                }
                String account = field(confirmation, "account");
                String code = field(confirmation, "code");
                boolean known;
                synchronized (server.store) {
                    known = "scanned".equals(server.store.desktopSignIns.get(code));
                    if (known) {
                        server.store.desktopSignIns.put(code, "signed in: " + account);
                    }
                }
                server.log("desktop sign-in " + code + (known ? " confirmed by " + account : " unknown"));
                HttpEndpoints.json(ex, 200, known ? "{\"result\":\"ok\"}" : "{\"error\":\"unknown code\"}");
            }
        });
    }

    private static String param(HttpExchange ex, String name) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
                }
            }
        }
        return null;
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\":\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }
}
