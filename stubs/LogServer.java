/*
 * Stand-in for the log server at https://logstorage.northwind.example/log/v2, which can't be had
 * here: HTTPS on 127.0.0.1:443 with the certificate in log-server.p12. Each body is URL-decoded,
 * Base64-decoded and RSA-decrypted with log-server-rsa.pem, then parsed as the JSON event; the
 * answer is {"state":0}, or {"state":101} for a body it can't read.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class LogServer {
    /** Every event that arrived and could be read, in order. */
    public static final List<JSONObject> received = new CopyOnWriteArrayList<>();
    private static volatile int state = 0;
    private static HttpsServer server;
    private static volatile PrivateKey privateKey;

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/log-server.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/log/v2", LogServer::handle);
        server.start();
    }

    /** Sets the state of the next answers to readable events; a test's own call. */
    public static void answerWith(int nextState) {
        state = nextState;
    }

    private static void handle(HttpExchange exchange) {
        int answer;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject event = new JSONObject(decrypt(URLDecoder.decode(body, "UTF-8")));
            received.add(event);
            System.out.println("log server received: " + event);
            answer = state;
        } catch (Exception e) {
            answer = 101;
        }
        try {
            byte[] bytes = ("{\"state\":" + answer + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    /** URL-safe Base64 (with line breaks) of 128-byte RSA blocks, back to the text. */
    public static String decrypt(String base64) throws Exception {
        if (privateKey == null) {
            String pem = new String(Files.readAllBytes(Paths.get("stubs/log-server-rsa.pem")), StandardCharsets.US_ASCII);
            String key = pem.substring(pem.indexOf("-----BEGIN PRIVATE KEY-----") + 27, pem.indexOf("-----END"));
            privateKey = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(key)));
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        byte[] data = Base64.getUrlDecoder().decode(base64.replaceAll("\\s", ""));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += 128) {
            out.write(cipher.doFinal(data, offset, Math.min(128, data.length - offset)));
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}
