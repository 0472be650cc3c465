// Plain stand-in for the Qiniu storage service that the app uploads chat pictures and voice to: an
// HTTP server on 127.0.0.1 at a free port. It takes the Qiniu SDK's form uploads (fields token, key,
// file), keeps each file under its key, answers {"key":..,"hash":..} and serves the files back at
// /<key>. The SDK's upload hosts reach it through the proxy that uploadProxy() gives a run or test.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QiniuStandIn {
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private HttpServer server;

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    if ("POST".equals(exchange.getRequestMethod())) {
                        upload(exchange);
                    } else {
                        download(exchange);
                    }
                } catch (JSONException e) {
                    throw new IOException(e);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Where the files are served: the storage domain, ending with "/".
     */
    public String getHost() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Sends the requests to Qiniu's hosts here and the rest as the fallback selector does.
     */
    public ProxySelector uploadProxy(final ProxySelector fallback) {
        final Proxy proxy = new Proxy(Proxy.Type.HTTP, server.getAddress());
        return new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (uri.getHost() != null && uri.getHost().endsWith("qiniu.com")) {
                    return Collections.singletonList(proxy);
                }
                return fallback.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                fallback.connectFailed(uri, address, e);
            }
        };
    }

    /**
     * The file uploaded under the key, or null.
     */
    public byte[] file(String key) {
        return files.get(key);
    }

    /**
     * The upload token the file of the key came with.
     */
    public String token(String key) {
        return tokens.get(key);
    }

    private void upload(HttpExchange exchange) throws IOException, JSONException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        byte[] body = readAll(exchange.getRequestBody());
        String key = null;
        String token = null;
        byte[] file = null;
        int start = indexOf(body, boundary.getBytes(StandardCharsets.ISO_8859_1), 0);
        while (start >= 0) {
            int headersStart = start + boundary.length() + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, ("\r\n" + boundary).getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] value = new byte[next - headersEnd - 4];
            System.arraycopy(body, headersEnd + 4, value, 0, value.length);
            if (headers.contains("name=\"key\"")) {
                key = new String(value, StandardCharsets.UTF_8);
            } else if (headers.contains("name=\"token\"")) {
                token = new String(value, StandardCharsets.UTF_8);
            } else if (headers.contains("name=\"file\"")) {
                file = value;
            }
            start = next + 2;
        }
        if (key == null || file == null) {
            answer(exchange, 400, new JSONObject().put("error", "no file").toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        files.put(key, file);
        tokens.put(key, token == null ? "" : token);
        answer(exchange, 200, new JSONObject().put("key", key).put("hash", Integer.toHexString(key.hashCode()))
                .toString().getBytes(StandardCharsets.UTF_8));
    }

    private void download(HttpExchange exchange) throws IOException {
        byte[] file = files.get(exchange.getRequestURI().getPath().replaceFirst("^/", ""));
        if (file == null) {
            answer(exchange, 404, new byte[0]);
        } else {
            answer(exchange, 200, file);
        }
    }

    private void answer(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", code == 200 && "GET".equals(exchange.getRequestMethod())
                ? "application/octet-stream" : "application/json");
        exchange.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }
}
