// Plain stand-in for the game's HTTP API server (not rebuilt): it listens on 127.0.0.1 at a free
// port, answers each path with the JSON that its data folder (one file per path, e.g.
// data/api/userInfo.json for /api/userInfo) or a test's answer() gives, and records the form fields
// that each request carried, decrypting the protocol's p_ payload with the keys it shares with the
// app (an upload's multipart form is recorded by part names). The protocol's encrypted answers
// (register, checkOnline) go out AES-encrypted. An upload (a multipart form, the Qiniu storage
// service's) is answered as that service does: the form's key and the Qiniu hash of the file; the
// file is then served at /<key>, as the image host serves it.
package standin;

import com.beldavia.Tool;
import com.qiniu.android.utils.Etag;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiStandIn {
    private static final List<String> ENCRYPTED_ANSWERS = Arrays.asList("/api/account/register", "/api/checkOnline");

    /**
     * What one request carried.
     */
    public static class Request {
        public final String path;
        public final Map<String, String> fields;

        Request(String path, Map<String, String> fields) {
            this.path = path;
            this.fields = fields;
        }
    }

    private final File dataDir;
    private final List<String> keys;
    private final String answerKey;
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final Set<String> failing = Collections.synchronizedSet(new HashSet<String>());
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private HttpServer server;

    /**
     * @param dataDir   the folder of answers, one file per path
     * @param answerKey the key its encrypted answers use
     * @param keys      the keys a p_ payload may be encrypted with
     */
    public ApiStandIn(File dataDir, String answerKey, String... keys) {
        this.dataDir = dataDir;
        this.answerKey = answerKey;
        this.keys = Arrays.asList(keys);
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * host:port, as the app's API host setting takes it.
     */
    public String getHost() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Answers the path with this JSON from now on, over what the data folder holds.
     */
    public void answer(String path, String json) {
        answers.put(path, json);
    }

    /**
     * Serves the path as a file with these bytes (a download), over what the data folder holds.
     */
    public void answer(String path, byte[] file) {
        files.put(path, file);
    }

    /**
     * Fails the path with a server error from now on.
     */
    public void fail(String path) {
        failing.add(path);
    }

    public List<Request> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /**
     * The last request to the path, or null.
     */
    public Request lastRequest(String path) {
        synchronized (requests) {
            for (int i = requests.size() - 1; i >= 0; i--) {
                if (requests.get(i).path.equals(path)) {
                    return requests.get(i);
                }
            }
        }
        return null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] content = readAll(exchange.getRequestBody());
        // an upload (multipart) is recorded by its parts: a file part under its file name
        boolean upload = type != null && type.startsWith("multipart/form-data");
        ByteArrayOutputStream uploaded = new ByteArrayOutputStream();
        Map<String, String> fields = upload
                ? readParts(new String(content, "ISO-8859-1"), type.substring(type.indexOf("boundary=") + "boundary=".length()), uploaded)
                : readFields(new String(content, "utf-8"));
        requests.add(new Request(path, fields));
        byte[] file = files.get(path);
        if (file != null) {
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, file.length);
            OutputStream out = exchange.getResponseBody();
            out.write(file);
            out.close();
            return;
        }
        String body = null;
        if (upload) {
            // as the upload service answers: the key the file is kept under and its hash
            body = "{\"key\":" + JSONObject.quote(fields.get("key")) + ",\"hash\":\"" + Etag.data(uploaded.toByteArray()) + "\"}";
            // and, as the image host, serves the file at its key
            files.put("/" + fields.get("key"), uploaded.toByteArray());
        } else if (!failing.contains(path)) {
            body = answerFor(path);
        }
        int status = 200;
        if (failing.contains(path)) {
            status = 500;
            body = "{\"code\":500,\"msg\":\"failed\"}";
        } else if (body == null) {
            status = 404;
            body = "{\"code\":404,\"msg\":\"no answer for " + path + "\"}";
        } else if (ENCRYPTED_ANSWERS.contains(path) && !body.contains("\"errorType\"")) {
            // a protocol error goes out plain, the client reads it before it decrypts
            body = Tool.encryptAes(body, answerKey);
        }
        byte[] bytes = body.getBytes("utf-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private String answerFor(String path) throws IOException {
        String answer = answers.get(path);
        if (answer != null) {
            return answer;
        }
        File file = new File(dataDir, path.replaceFirst("^/", "") + ".json");
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), "utf-8") : null;
    }

    /**
     * The form's fields; a p_ payload is replaced by the fields it carries.
     */
    private Map<String, String> readFields(String form) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "utf-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "utf-8");
            fields.put(name, value);
        }
        String payload = fields.get("p_");
        if (payload != null) {
            for (String key : keys) {
                Map<String, String> inner = decrypt(payload, key);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return fields;
    }

    /**
     * A multipart form's fields (an upload), read from its bytes as ISO-8859-1: a file part is
     * recorded under its name with its file name, and its bytes go to file.
     */
    private Map<String, String> readParts(String form, String boundary, ByteArrayOutputStream file) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String part : form.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            byte[] value = part.substring(headerEnd + 4).replaceFirst("\r\n$", "").getBytes("ISO-8859-1");
            int fileAt = part.indexOf("filename=\"");
            if (fileAt >= 0 && fileAt < headerEnd) {
                fields.put(name, part.substring(fileAt + 10, part.indexOf('"', fileAt + 10)));
                file.write(value);
            } else {
                fields.put(name, new String(value, "utf-8"));
            }
        }
        return fields;
    }

    private Map<String, String> decrypt(String payload, String key) {
        try {
            JSONObject json = new JSONObject(new String(Tool.decryptAes(payload.getBytes("utf-8"), key), "utf-8"));
            Map<String, String> fields = new HashMap<>();
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String name = it.next();
                fields.put(name, json.optString(name));
            }
            return fields;
        } catch (JSONException | IOException e) {
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
