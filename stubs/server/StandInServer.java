/*
 * Stand-in for the app's servers, not the real ones: a small HTTP server on a loopback port, for tests and the start
 * command. It answers from its data folder and encrypts its replies as the app expects. It serves the version check
 * (any path it does not otherwise serve), the update download and the activation, which it always refuses; the
 * catalogue check and the catalogue archives, the episodes, the events, the channel list, the streams and the files
 * of data/files. "{server}" in a data file stands for this server's address. Every answer carries a Date header
 * (the app's date check).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StandInServer {

    private final File data;
    private HttpServer http;
    private int failures;

    public StandInServer(File data) {
        this.data = data;
    }

    // Binds the first free four-digit port from 8080: the app derives its reply keys from "http://host:port".
    public StandInServer start() throws IOException {
        for (int port = 8080; http == null; port++) {
            try {
                http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            } catch (BindException busy) {
                if (port == 9999) throw busy;
            }
        }
        http.createContext("/", this::answer);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    // What the app's `server` setting holds for this server.
    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    // The next n version requests answer 503, as a server that is down (the date check asks for "/").
    public void failVersionRequests(int n) {
        failures = n;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            String query = exchange.getRequestURI().getRawQuery();
            if (path.equals("/auth")) {
                send(exchange, 200, activation(query).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/check")) {
                send(exchange, 200, check(query, exchange.getRemoteAddress().getAddress().getHostAddress()));
            } else if (path.startsWith("/catalogues/") && path.endsWith(".tar.gz")) {
                send(exchange, 200, archive(path.substring("/catalogues/".length(), path.length() - ".tar.gz".length())));
            } else if (path.equals("/eps")) {
                send(exchange, 200, episodes(query));
            } else if (path.equals("/eve")) {
                send(exchange, 200, encode(catalogue("events"), key(), iv()).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/al")) {
                send(exchange, 200, Base64.getEncoder().encode(catalogue("channels").getBytes(StandardCharsets.UTF_8)));
            } else if (path.startsWith("/stream/")) {
                stream(exchange, path.substring("/stream/".length()));
            } else if (path.length() > 1 && new File(data, "files" + path).isFile()) {
                send(exchange, 200, Files.readAllBytes(new File(data, "files" + path).toPath()));
            } else if (failures > 0 && !path.equals("/")) {
                failures--;
                send(exchange, 503, new byte[0]);
            } else {
                send(exchange, 200, version().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // The version record, encrypted with the key and IV the app derives from this server's address.
    private String version() throws Exception {
        JSONObject record = json("version.json");
        record.put("url", address() + "/" + record.getString("file"));
        record.put("auth", address() + "/auth");
        record.remove("file");
        String host = address().substring("http://".length(), address().lastIndexOf(':'));
        String port = address().substring(address().lastIndexOf(':') + 1);
        return encode(new JSONArray().put(record).toString(), hash(host, 32), hash(port, 16));
    }

    // The pair the app encrypts its requests with after the version check: derived from k1 and k2.
    private String key() throws Exception {
        return hash(json("version.json").getString("k1"), 32);
    }

    private String iv() throws Exception {
        return hash(json("version.json").getString("k2"), 16);
    }

    // A catalogue of data/catalogues, as the app receives it.
    private String catalogue(String name) throws IOException {
        byte[] text = Files.readAllBytes(new File(data, "catalogues/" + name + ".json").toPath());
        return new String(text, StandardCharsets.UTF_8).replace("{server}", address());
    }

    // "code*uid*mov|ser|rad*length of the cached file": whether that catalogue changed, where to get it, the stream
    // keys and the caller's address; "code*uid*ip*0" (Events) asks for the keys alone.
    private byte[] check(String query, String ip) throws Exception {
        String[] asked = decode(query, key(), iv()).split("\\*", -1);
        String name = asked[2].equals("mov") ? "movie" : asked[2].equals("ser") ? "serie" : asked[2].equals("rad") ? "radio" : null;
        JSONObject keys = json("check.json");
        JSONObject answer = new JSONObject().put("update", "no").put("link", "").put("hash", "")
                .put("sk", keys.getString("sk")).put("si", keys.getString("si")).put("sh", address() + "/stream/").put("ip", ip);
        if (name != null) {
            byte[] current = catalogue(name).getBytes(StandardCharsets.UTF_8);
            answer.put("update", asked[3].equals(String.valueOf(current.length)) ? "no" : "yes")
                    .put("link", address() + "/catalogues/" + name + ".tar.gz").put("hash", hash(catalogue(name), 64));
        }
        String reply = new JSONObject().put("data", new JSONArray().put(answer)).toString();
        return encode(reply, key(), iv()).getBytes(StandardCharsets.UTF_8);
    }

    // The catalogue as <name>.json at the root of a tar.gz.
    private byte[] archive(String name) throws IOException {
        byte[] text = catalogue(name).getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new GZIPOutputStream(bytes))) {
            TarArchiveEntry entry = new TarArchiveEntry(name + ".json");
            entry.setSize(text.length);
            tar.putArchiveEntry(entry);
            tar.write(text);
            tar.closeArchiveEntry();
        }
        return bytes.toByteArray();
    }

    // "code*uid*id of a season or a series": its episodes, the entries of episodes.json whose parent is that id.
    private byte[] episodes(String query) throws Exception {
        String pack = decode(query, key(), iv()).split("\\*", -1)[2];
        JSONArray all = new JSONObject(catalogue("episodes")).getJSONArray("data"), chosen = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("parent").equals(pack)) chosen.put(all.getJSONObject(i));
        }
        return encode(new JSONObject().put("data", chosen).toString(), key(), iv()).getBytes(StandardCharsets.UTF_8);
    }

    // A movie's or an episode's link: the check's sh followed by "id*code[*ip]" encrypted with the pair from sk and si.
    // The stream is data/files/stream.mp4; a link that does not decode is refused.
    private void stream(HttpExchange exchange, String token) throws Exception {
        JSONObject keys = json("check.json");
        try {
            decode(token, hash(keys.getString("sk"), 32), hash(keys.getString("si"), 16));
        } catch (Exception unreadable) {
            send(exchange, 403, new byte[0]);
            return;
        }
        send(exchange, 200, Files.readAllBytes(new File(data, "files/stream.mp4").toPath()));
    }

    // Reads "code*uid*serial*model" from the request and refuses it, with the message from the data folder.
    private String activation(String query) throws Exception {
        String key = key(), iv = iv();
        String code = "";
        try {
            code = decode(query, key, iv).split("\\*", -1)[0];
        } catch (Exception unreadable) {
            // an unreadable request is refused as well
        }
        JSONObject answer = new JSONObject().put("status", "000").put("msg", json("activation.json").getString("refusal"))
                .put("code", code);
        for (String name : new String[] {"check", "a", "al", "hr", "eps", "cn", "rep", "eve", "uphide"}) {
            answer.put(name, "");
        }
        return encode(new JSONObject().put("authentification", new JSONArray().put(answer)).toString(), key, iv);
    }

    private JSONObject json(String name) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8));
    }

    // The first length characters of the lowercase hex SHA-256, as the app's hashLower32/hashLower16.
    static String hash(String s, int length) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.substring(0, length);
    }

    // The app's wire encoding: base64 of base64 of AES-CBC-PKCS5.
    static String encode(String plain, String key, String iv) throws Exception {
        byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8));
        Base64.Encoder base64 = Base64.getEncoder();
        return base64.encodeToString(base64.encode(sealed));
    }

    static String decode(String text, String key, String iv) throws Exception {
        byte[] inner = Base64.getMimeDecoder().decode(Base64.getMimeDecoder().decode(text));
        return new String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(inner), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }
}
