// Stand-in for the app's platform server (the REST API behind string resource platform_url).
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers POST /rest/&lt;methodName&gt; (form field {@code params} = JSON string, multipart, or a JSON body) with the
 * envelope {"status":{"code":1,"text":""},"custom":{...}}, one {@link Method} per method name, over the
 * JSON files of a {@link JsonStore}. GET /files/&lt;name&gt; serves the files of data/files/.
 */
public class PlatformServer {

    /** One REST method: returns the {@code custom} part, or throws {@link RestException}. */
    public interface Method {
        JsonElement call(Request request) throws Exception;
    }

    /** An error answer: envelope code (not 1) and text; httpStatus 401/417 for token expiry / kicked out. */
    public static class RestException extends Exception {
        private static final long serialVersionUID = 1L;
        public final int code;
        public final int httpStatus;

        public RestException(int code, String text) {
            this(code, text, 200);
        }

        public RestException(int code, String text, int httpStatus) {
            super(text);
            this.code = code;
            this.httpStatus = httpStatus;
        }
    }

    /** What the app sent: method name, parsed {@code params}, all text fields, uploaded files, headers. */
    public static class Request {
        public String method;
        public JsonObject params = new JsonObject();
        public final Map<String, String> fields = new HashMap<>();
        /** Uploaded file parts: field name -> {file name, bytes}. */
        public final Map<String, Upload> files = new HashMap<>();
        public String authorization;

        public String param(String key) {
            JsonElement e = params.get(key);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }
    }

    public static class Upload {
        public final String fileName;
        public final byte[] bytes;

        Upload(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    public final Map<String, Method> methods = new HashMap<>();
    public final JsonStore store;
    private HttpServer http;
    private int port;

    /** dataDir holds the seed JSON files, storeDir receives what the app saves (null: data dir is used read-only). */
    public PlatformServer(File dataDir, File storeDir) {
        store = new JsonStore(dataDir, storeDir);
        StartMethods.register(this);
        LoginMethods.register(this);
        FaceMethods.register(this);
        MainMethods.register(this);
        MineMethods.register(this);
        PortalMethods.register(this);
        ContactMethods.register(this);
        SearchMethods.register(this);
        BidMethods.register(this);
        CertMethods.register(this);
    }

    /** Data from stubs/server/data (system property server.data), saves to target/server-store (server.store). */
    public PlatformServer() {
        this(new File(System.getProperty("server.data", "stubs/server/data")),
                new File(System.getProperty("server.store", "target/server-store")));
    }

    public void register(String name, Method method) {
        methods.put(name, method);
    }

    /** "http://127.0.0.1:&lt;port&gt;", what ${base} in the data files becomes. */
    public String base() {
        return "http://127.0.0.1:" + port;
    }

    public synchronized PlatformServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.port = http.getAddress().getPort();
        store.setBase(base());
        http.createContext("/rest/", this::handleRest);
        http.createContext("/files/", this::handleFile);
        // every mini app (MiniAppUtil: <platform url>miniapp/<name>/index.html) is the page files/miniapp.html
        http.createContext("/rest/miniapp/", ex -> send(ex, 200, "text/html; charset=utf-8", Files.readAllBytes(store.file("miniapp.html").toPath())));
        http.createContext("/rest/getUserPhoto", this::handlePhoto);
        http.start();
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public int getPort() {
        return port;
    }

    private void handleRest(HttpExchange ex) throws IOException {
        JsonObject answer = new JsonObject();
        JsonObject status = new JsonObject();
        int httpStatus = 200;
        JsonElement custom = new JsonObject();
        Request req = new Request();
        req.method = ex.getRequestURI().getPath().substring("/rest/".length());
        try {
            req.authorization = ex.getRequestHeaders().getFirst("Authorization");
            parseBody(ex, req);
            // uploaderrorlog sends "params" URI-encoded in a multipart part: that stays a plain field
            if (req.fields.containsKey("params") && req.fields.get("params").startsWith("{")) {
                req.params = JsonParser.parseString(req.fields.get("params")).getAsJsonObject();
            }
            Method m = methods.get(req.method);
            if (m == null) {
                throw new RestException(404, "no such method: " + req.method, 404);
            }
            JsonElement result = m.call(req);
            if (result != null) {
                custom = result;
            }
            status.addProperty("code", 1);
            status.addProperty("text", "");
        } catch (RestException e) {
            httpStatus = e.httpStatus;
            status.addProperty("code", e.code);
            status.addProperty("text", e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            httpStatus = 500;
            status.addProperty("code", 500);
            status.addProperty("text", String.valueOf(e));
        }
        answer.add("status", status);
        answer.add("custom", custom);
        System.out.println("[server] " + req.method + " " + req.params + " -> " + status);
        send(ex, httpStatus, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** GET /rest/getUserPhoto?photoguid= (UserSession.resolvePhotoUrl): the photo; 204 without one, 404 for an unknown guid. */
    private void handlePhoto(HttpExchange ex) throws IOException {
        Request req = new Request();
        parseBody(ex, req);
        File f;
        try {
            f = MineMethods.photo(this, req.fields.getOrDefault("photoguid", ""));
        } catch (Exception e) {
            send(ex, 404, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
            return;
        }
        sendFile(ex, f, 204);
    }

    private void handleFile(HttpExchange ex) throws IOException {
        sendFile(ex, store.file(ex.getRequestURI().getPath().substring("/files/".length())), 404);
    }

    private static void sendFile(HttpExchange ex, File f, int absent) throws IOException {
        if (f == null) {
            send(ex, absent, "text/plain", absent == 204 ? new byte[0] : "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            String type = java.net.URLConnection.guessContentTypeFromName(f.getName());
            send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length); // -1: no body
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }

    /** Fills fields and files from a form-urlencoded or multipart body (and the query string). */
    static void parseBody(HttpExchange ex, Request req) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        parseForm(ex.getRequestURI().getRawQuery(), req.fields);
        if (type != null && type.startsWith("multipart/")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), req);
        } else if (type != null && type.startsWith("application/json")) { // the face calls post JSON itself
            req.fields.put("params", new String(body, StandardCharsets.UTF_8));
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), req.fields);
        }
    }

    private static void parseForm(String s, Map<String, String> out) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request req) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2; // skip delimiter and CRLF (or "--")
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            content.write(body, headerEnd + 4, next - 2 - (headerEnd + 4)); // content ends before CRLF
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            if (fileName != null) {
                req.files.put(name, new Upload(fileName, content.toByteArray()));
            } else if (name != null) {
                req.fields.put(name, new String(content.toByteArray(), StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = headers.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int from = i + key.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Starts on the port given as first argument (default 18080) and runs until killed. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        PlatformServer server = new PlatformServer().start(port);
        System.out.println("platform server on " + server.base() + "/rest/ data " + server.store.dataDir.getAbsolutePath());
    }
}
