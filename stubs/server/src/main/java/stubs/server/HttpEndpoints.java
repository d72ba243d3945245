// Server stand-in (stubs/server): the HTTP endpoints the app calls, on com.sun.net.httpserver at
// 127.0.0.1: chunked multipart upload (/tm/file/upload and the face, emotion, share-file and log
// variants; headers Data-Length, Data-Range, Data-Id, Data-Version, data-recid; JSON reply code,
// fileId, recId, version), file and head image download (also the file server's /download/), the online-file preview address
// (/tm/file/preViewUrl), /tm/login/updateIP.json, /tm/login/ip_info.json (the caller's address and
// whether it is an intranet one), the upgrade check and the upgrade package
// (/tm/upgrade/download: the file the setting server.upgradeApk names), user and group search, user
// details (/user/info/{id}.json), and the push-token report api/report.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class HttpEndpoints {
    /** The newest app version the upgrade check knows; setting server.latestVersion. */
    static String latestVersion() {
        return System.getProperty("server.latestVersion", "2.3.3.1");
    }

    /** The addresses of the company's intranet (ServerInfo, ip_info.json); setting server.intranetIps, comma-separated. */
    static List<String> intranetIps() {
        return Arrays.asList(System.getProperty("server.intranetIps", ImServer.HOST).split(","));
    }

    private final ImServer server;
    private final HttpServer http;

    public HttpEndpoints(ImServer server, int port) throws IOException {
        this.server = server;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(ImServer.HOST), port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        HttpHandler upload = new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                upload(ex);
            }
        };
        for (String path : new String[]{"/tm/file/upload", "/facefile/upload", "/emotionfile/upload",
                "/im/share/file/upload", "/tm/log/upload"}) {
            http.createContext(path, upload);
        }
        HttpHandler download = new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                download(ex);
            }
        };
        for (String path : new String[]{"/tm/file/download", "/tm/image/comDownload", "/im/share/file/img_download", "/download/"}) {
            http.createContext(path, download);
        }
        http.createContext("/tm/file/preViewUrl", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                preViewUrl(ex);
            }
        });
        http.createContext("/tm/login/updateIP.json", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> q = query(ex);
                server.log("updateIP user " + q.get("userId") + " from " + ex.getRemoteAddress().getAddress().getHostAddress());
                json(ex, 200, "{\"code\":0,\"msg\":\"ok\"}");
            }
        });
        http.createContext("/tm/login/ip_info.json", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                // the address the request came from; internal when it is one of the intranet addresses
                String ip = ex.getRemoteAddress().getAddress().getHostAddress();
                server.log("ip_info user " + query(ex).get("userId") + " from " + ip);
                json(ex, 200, "{\"internetIp\":" + quote(ip) + ",\"internalAddr\":" + intranetIps().contains(ip) + "}");
            }
        });
        http.createContext("/tm/upgrade/check.json", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String current = query(ex).get("currentVersion");
                String latest = latestVersion();
                String action = current != null && compareVersions(current, latest) < 0 ? "ADVISE_UPGRADE" : "NO_UPGRADE";
                json(ex, 200, "{\"upgradeAction\":\"" + action + "\",\"upgradeVersion\":\"" + latest
                        + "\",\"token\":\"" + latest + "\"}");
            }
        });
        http.createContext("/tm/upgrade/advise.json", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                // the package this stand-in serves, unless the setting server.upgradeUrl names another
                String own = System.getProperty("server.upgradeApk") == null ? ""
                        : baseUrl() + "/tm/upgrade/download?token=" + URLEncoder.encode(query(ex).get("token") == null ? "" : query(ex).get("token"), "UTF-8");
                json(ex, 200, "{\"download\":" + quote(System.getProperty("server.upgradeUrl", own)) + "}");
            }
        });
        http.createContext("/tm/upgrade/download", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String apk = System.getProperty("server.upgradeApk");
                java.io.File file = apk == null ? null : new java.io.File(apk);
                if (file == null || !file.isFile()) {
                    json(ex, 404, "{\"code\":404,\"msg\":\"no upgrade package\"}");
                    return;
                }
                byte[] data = java.nio.file.Files.readAllBytes(file.toPath());
                server.log("upgrade package " + file.getName() + " (" + data.length + " bytes) for version " + query(ex).get("token"));
                ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                ex.sendResponseHeaders(200, data.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(data);
                }
            }
        });
        http.createContext("/tm/search/user.json", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String key = lower(query(ex).get("userName"));
                StringBuilder users = new StringBuilder();
                synchronized (server.store) {
                    for (Store.User u : server.store.users.values()) {
                        if (key.isEmpty() || !(lower(u.name).contains(key) || lower(u.nick).contains(key)
                                || u.phone.equals(key) || u.id.equals(key) || lower(u.employeeNo).equals(key))) {
                            continue;
                        }
                        users.append(users.length() == 0 ? "" : ",").append("{\"showUserId\":").append(quote(u.id))
                                .append(",\"userid\":").append(quote(u.id)).append(",\"username\":").append(quote(u.name))
                                .append(",\"nickname\":").append(quote(u.nick)).append(",\"userAlias\":").append(quote(u.alias))
                                .append(",\"showName\":").append(quote(u.nick)).append(",\"departmentname\":").append(quote(u.dept))
                                .append(",\"userface\":").append(u.headType).append(",\"facefileid\":").append(quote(u.headId)).append('}');
                    }
                }
                json(ex, 200, "{\"code\":0,\"users\":[" + users + "]}");
            }
        });
        http.createContext("/im/qun/search.json", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String key = lower(query(ex).get("numOrName"));
                StringBuilder groups = new StringBuilder();
                synchronized (server.store) {
                    for (Store.Group g : server.store.groups.values()) {
                        boolean open = g.enabled && g.category == com.prirator.tm.open.sdk.messages.protobuf.Messages.GroupCategory.PUBLIC.getNumber();
                        if (!open || key.isEmpty() || !(g.id.equals(key) || lower(g.name).contains(key))) {
                            continue;
                        }
                        groups.append(groups.length() == 0 ? "" : ",").append("{\"groupId\":").append(quote(g.id))
                                .append(",\"groupName\":").append(quote(g.name)).append(",\"headId\":").append(quote(g.headId))
                                .append(",\"groupSignature\":").append(quote(g.signature))
                                .append(",\"groupNum\":").append(quote(g.id))
                                .append(",\"groupUserCount\":").append(quote(String.valueOf(g.members.size()))).append('}');
                    }
                }
                json(ex, 200, "{\"code\":0,\"groups\":[" + groups + "]}");
            }
        });
        http.createContext("/user/info/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath();
                String id = path.substring("/user/info/".length()).replace(".json", "");
                Store.User u;
                synchronized (server.store) {
                    u = server.store.users.get(id);
                }
                if (u == null) {
                    json(ex, 404, "{\"code\":404,\"msg\":\"no such user\"}");
                    return;
                }
                json(ex, 200, "{\"userId\":" + quote(u.id) + ",\"name\":" + quote(u.nick) + ",\"employeeNo\":" + quote(u.employeeNo)
                        + ",\"duty\":\"\",\"departmentName\":" + quote(u.dept) + ",\"email\":" + quote(u.email)
                        + ",\"telephone\":" + quote(u.phone) + "}");
            }
        });
        DesktopSignIn.register(http, server);
        http.createContext("/api/report", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
                server.log("push token report: " + body);
                json(ex, 200, "{\"code\":0,\"msg\":\"ok\",\"data\":null}");
            }
        });
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    String baseUrl() {
        return "http://" + ImServer.HOST + ":" + port();
    }

    /** One chunk of a ranged upload: the file part is written at the Data-Range offset. */
    private void upload(HttpExchange ex) throws IOException {
        if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
            json(ex, 405, "{\"code\":405}");
            return;
        }
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String[] part = filePart(body, type);
        if (part == null) {
            json(ex, 400, "{\"code\":400,\"msg\":\"no file part\"}");
            return;
        }
        long total = parseLong(ex.getRequestHeaders().getFirst("Data-Length"), -1);
        long offset = 0;
        String range = ex.getRequestHeaders().getFirst("Data-Range");
        if (range != null && range.contains("-")) {
            offset = parseLong(range.substring(0, range.indexOf('-')), 0);
        }
        byte[] chunk = part[1].getBytes(StandardCharsets.ISO_8859_1);
        String id = ex.getRequestHeaders().getFirst("Data-Id");
        String recId = ex.getRequestHeaders().getFirst("data-recid");
        Store.StoredFile f;
        synchronized (server.store) {
            f = id == null ? null : server.store.files.get(id);
            if (f == null) {
                f = new Store.StoredFile();
                f.id = id != null && !id.isEmpty() ? id : server.store.newId("file");
                f.name = part[0];
                server.store.files.put(f.id, f);
            }
            if (recId == null || recId.isEmpty()) {
                recId = f.id;
            }
            long size = Math.max(total, offset + chunk.length);
            if (f.data.length < size) {
                byte[] grown = new byte[(int) size];
                System.arraycopy(f.data, 0, grown, 0, f.data.length);
                f.data = grown;
            }
            System.arraycopy(chunk, 0, f.data, (int) offset, chunk.length);
        }
        server.log("upload " + ex.getRequestURI().getPath() + " " + f.name + " bytes " + offset + "+" + chunk.length
                + " of " + total + " -> " + f.id);
        json(ex, 200, "{\"code\":0,\"fileId\":\"" + f.id + "\",\"recId\":\"" + recId + "\",\"version\":\"" + f.version + "\"}");
    }

    private void download(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        String id = q.get("fileid");
        if (id == null) {
            id = q.get("fileId");
        }
        if (id == null) {
            id = q.get("id");
        }
        if (id == null) {
            // group files are asked for by the recId their upload answered (the file's id)
            id = q.get("recId");
        }
        Store.StoredFile f;
        synchronized (server.store) {
            f = id == null ? null : server.store.files.get(id);
        }
        if (f == null) {
            json(ex, 404, "{\"code\":404,\"msg\":\"no such file\"}");
            return;
        }
        ex.getResponseHeaders().set("Content-Type", f.contentType);
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + f.name + "\"");
        ex.sendResponseHeaders(200, f.data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(f.data);
        }
    }

    /**
     * The address an online viewer fetches a stored file from: a quoted string and a line end
     * (the file screen keeps what lies between the first and the last two characters).
     */
    private void preViewUrl(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        String id = q.get("fileId");
        Store.StoredFile f;
        synchronized (server.store) {
            f = id == null ? null : server.store.files.get(id);
        }
        if (f == null) {
            json(ex, 404, "{\"code\":404,\"msg\":\"no such file\"}");
            return;
        }
        byte[] bytes = (quote(baseUrl() + "/tm/file/download?fileid=" + URLEncoder.encode(f.id, "UTF-8")
                + "&type=online_file") + "\n").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain;charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The name and bytes (as ISO-8859-1 text) of the first part that carries a filename. */
    static String[] filePart(byte[] body, String contentType) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return null;
        }
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").trim();
        int semi = boundary.indexOf(';');
        if (semi >= 0) {
            boundary = boundary.substring(0, semi);
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = text.indexOf(delimiter);
        while (pos >= 0) {
            int headerStart = pos + delimiter.length() + 2;
            int headerEnd = text.indexOf("\r\n\r\n", headerStart);
            int next = text.indexOf("\r\n" + delimiter, headerEnd < 0 ? headerStart : headerEnd);
            if (headerEnd < 0 || next < 0) {
                return null;
            }
            String headers = text.substring(headerStart, headerEnd);
            int fn = headers.indexOf("filename=\"");
            if (fn >= 0) {
                String name = headers.substring(fn + 10, headers.indexOf('"', fn + 10));
                name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
                return new String[]{name, text.substring(headerEnd + 4, next)};
            }
            pos = next + 2;
        }
        return null;
    }

    static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q == null) {
            return map;
        }
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void json(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String lower(String s) {
        return s == null ? "" : s.trim().toLowerCase();
    }

    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : (s == null ? "" : s).toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20) {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.append('"').toString();
    }

    static long parseLong(String s, long def) {
        try {
            return s == null ? def : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Compares dotted version numbers ("2.3.3.1" < "2.3.10"). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? parseLong(x[i], 0) : 0;
            long q = i < y.length ? parseLong(y[i], 0) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }
}
