// Stand-in for the app's remote servers (update JSON, touch API, master and fast server lists): one small
// local HTTPS server on 127.0.0.1:443 that serves what the run hands it for each path, or that encrypts it
// with the project's own schemes first. Runs point the code's hosts at it with the JVM hosts file
// stubs/standin-hosts and trust its test certificate (target/standin.p12, made by the build). See README.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.valtavo.free.unlimited.secure.hitevpn.ServerUtils;
import com.valtavo.free.unlimited.secure.hitevpn.vpnmasterapi.Api;
import com.valtavo.free.unlimited.secure.hitevpn.vpnsup.VPNSuperDecryptor;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer {
    private static final char[] PASSWORD = "standin".toCharArray();
    private static StandInServer running;

    private final HttpsServer server;
    private final Map<String, String[]> answers = new ConcurrentHashMap<>();

    private StandInServer() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin.p12"))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::answer);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** The running server, started on first use. */
    public static synchronized StandInServer start() throws Exception {
        if (running == null) {
            running = new StandInServer();
        }
        return running;
    }

    /** Takes the server down, so that requests are refused, until start() is called again. */
    public static synchronized void shutdown() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    public void serve(String path, String body) {
        serve(path, 200, body);
    }

    public void serve(String path, int status, String body) {
        answers.put(path, new String[]{String.valueOf(status), body});
    }

    /** Forgets every answer: each path then gets 404. */
    public void clear() {
        answers.clear();
    }

    private void answer(HttpExchange exchange) throws IOException {
        String[] answer = answers.get(exchange.getRequestURI().getPath());
        byte[] body = (answer == null ? "not found" : answer[1]).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(answer == null ? 404 : Integer.parseInt(answer[0]), body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The master servers' list as they send it: userName, password and configData of each server
     * encrypted the way ServerUtils.decryptMasterServer decrypts them.
     */
    public static String encryptMasterServers(String plainServers) throws Exception {
        JSONArray servers = new JSONArray(plainServers);
        for (int i = 0; i < servers.length(); i++) {
            JSONObject server = servers.getJSONObject(i);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, ServerUtils.masterServerKey(String.valueOf(server.getLong("id")), Api.CERTIFICATE));
            for (String field : new String[]{"userName", "password", "configData"}) {
                byte[] encrypted = cipher.doFinal(server.getString(field).getBytes(StandardCharsets.UTF_8));
                server.put(field, Base64.getEncoder().encodeToString(encrypted));
            }
        }
        return servers.toString();
    }

    /** The fast servers' list as they send it: DES-encrypted under the key and IV set on VPNSuperDecryptor. */
    public static String encryptFastServers(String plainList) {
        return VPNSuperDecryptor.encrypt(plainList);
    }
}
