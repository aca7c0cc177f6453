package belvomex.valtetor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import belvomex.RSBException;

/** Documents read from files and from a server on 127.0.0.1 that echoes the request it got. */
class RemoteDocumentTest {
    static final String DOC = "<a><b>1</b><c>2</c></a>";
    /**
     * ListChildren gives one row per child of /a.
     */
    static final List<Map<String, List<String>>> ROWS = List.of(Map.of("pxml:b", List.of("1")), Map.of("pxml:c", List.of("2")));

    HttpServer server;

    @AfterEach
    void stop() {
        // server stays null when a test fails before start.
        if (server != null) server.stop(0);
    }

    /** Starts a server whose /echo answers with the request's method, query, body and headers. */
    String start(HttpServer s) throws Exception {
        server = s;
        server.createContext("/doc", x -> reply(x, 200, DOC));
        server.createContext("/missing", x -> reply(x, 404, "<error>gone</error>"));
        server.createContext("/auth", x -> {
            if (x.getRequestHeaders().getFirst("Authorization") == null) {
                x.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"r\"");
                reply(x, 401, "");
            } else echo(x);
        });
        server.createContext("/echo", RemoteDocumentTest::echo);
        server.start();
        return (s instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort();
    }

    static void echo(HttpExchange x) throws java.io.IOException {
        String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        StringBuilder xml = new StringBuilder("<r><method>" + x.getRequestMethod() + "</method>");
        xml.append("<query>").append(x.getRequestURI().getRawQuery()).append("</query><body>").append(body).append("</body>");
        // An absent header is appended as the text "null".
        for (String h : new String[] {"Content-Type", "Authorization", "Cookie", "X-HTTP-Method"})
            xml.append("<").append(h).append(">").append(x.getRequestHeaders().getFirst(h)).append("</").append(h).append(">");
        // Only '&' is escaped, which keeps echoed queries and bodies parsable. Echoed values must
        // not contain '<'.
        reply(x, 200, xml.append("</r>").toString().replace("&", "&amp;"));
    }

    static void reply(HttpExchange x, int status, String text) throws java.io.IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // With HttpServer, a length of -1 means no body, while 0 would mean a chunked body of
        // unknown length.
        x.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        x.getResponseBody().write(bytes);
        x.close();
    }

    static Map<String, List<String>> echoed(String... inputs) {
        List<Map<String, List<String>>> items = Engine.run(new Get(), inputs);
        // item=/r selects the single root, so exactly one row is expected.
        assertEquals(1, items.size());
        return items.get(0);
    }

    @Test
    void sameRowsFromTextFileFileUriAndUrl(@TempDir Path dir) throws Exception {
        File file = dir.resolve("doc.xml").toFile();
        Files.writeString(file.toPath(), DOC);
        String url = start(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
        assertEquals(ROWS, Engine.run(new ListChildren(), "text=" + DOC, "item=/a"));
        assertEquals(ROWS, Engine.run(new ListChildren(), "document=" + file.getPath(), "item=/a"));
        assertEquals(ROWS, Engine.run(new ListChildren(), "document=" + file.toURI(), "item=/a"));
        // A plain path, a file URI and an http URL must all give the rows the text gives.
        assertEquals(ROWS, Engine.run(new ListChildren(), "document=" + url + "/doc", "item=/a"));
        RSBException e = assertThrows(RSBException.class, () -> Engine.run(new ListChildren(), "document=" + dir.resolve("none.xml")));
        // A missing file fails with a message naming it.
        assertTrue(e.getMessage().contains("none.xml"), e.getMessage());
    }

    @Test
    void requestCarriesMethodParametersBodyCredentialsAndCookies() throws Exception {
        String url = start(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
        Map<String, List<String>> get = echoed("document=" + url + "/echo", "item=/r", "paramname=q", "paramvalue=a b&c", "paramname=n", "paramvalue=1", "cookie:sid=42", "cookie:k=v");
        assertEquals(List.of("GET"), get.get("pxml:method"));
        // Parameters keep input order, and values are percent-encoded: space becomes %20 and '&'
        // becomes %26.
        assertEquals(List.of("q=a%20b%26c&n=1"), get.get("pxml:query"));
        // Each cookie:name input becomes one Cookie header, with pairs joined by "; ".
        assertEquals("sid=42; k=v", get.get("pxml:Cookie").get(0));

        Map<String, List<String>> post = echoed("document=" + url + "/echo", "item=/r", "method=post", "data={\"x\":1}", "contenttype=application/json");
        assertEquals(List.of("POST"), post.get("pxml:method"));
        assertEquals(List.of("{\"x\":1}"), post.get("pxml:body"));
        assertEquals("application/json", post.get("pxml:Content-Type").get(0));

        Map<String, List<String>> merge = echoed("document=" + url + "/echo", "item=/r", "method=MERGE");
        // MERGE is sent as POST, with the requested method in X-HTTP-Method.
        assertEquals(List.of("POST"), merge.get("pxml:method"));
        assertEquals("MERGE", merge.get("pxml:X-HTTP-Method").get(0));

        // /auth first answers 401 with a Basic challenge. The credentials then go as Base64 of
        // "u:p", which is "dTpw".
        Map<String, List<String>> auth = echoed("document=" + url + "/auth", "item=/r", "user=u", "password=p");
        assertEquals("Basic dTpw", auth.get("pxml:Authorization").get(0));
    }

    @Test
    void errorStatusEndsInTheResponseText() throws Exception {
        String url = start(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
        RSBException e = assertThrows(RSBException.class, () -> Engine.run(new Get(), "document=" + url + "/missing"));
        // On an error status, the exception message is exactly the response body.
        assertEquals("<error>gone</error>", e.getMessage());
    }

    /** PEM text of an RSA key with LF line ends; on a 2048-bit key the PKCS#1 key follows 24 bytes of SubjectPublicKeyInfo. */
    static String rsaPem(PublicKey key) {
        byte[] spki = key.getEncoded();
        // The PKCS#1 label is used, with the MIME encoder set to 64-character lines ending in LF.
        return "-----BEGIN RSA PUBLIC KEY-----\n" + Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(
            Arrays.copyOfRange(spki, 24, spki.length)) + "\n-----END RSA PUBLIC KEY-----\n";
    }

    @Test
    void selfSignedServerNeedsTheCertificateInput(@TempDir Path dir) throws Exception {
        File keystore = dir.resolve("server.p12").toFile();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
            "-alias", "server", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "2",
            "-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass", "secret", "-keypass", "secret")
            .inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new FileInputStream(keystore), "secret".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "secret".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Only key managers are set. The server presents its certificate and checks no clients.
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        String url = start(https);

        RSBException refused = assertThrows(RSBException.class, () -> Engine.run(new ListChildren(), "document=" + url + "/doc", "item=/a"));
        // Without sslservercert, the default trust store rejects the self-signed certificate.
        assertTrue(refused.getMessage().contains("SSL server certificate rejected."), refused.getMessage());
        assertEquals(ROWS, Engine.run(new ListChildren(), "document=" + url + "/doc", "item=/a", "sslservercert=*"));
        byte[] der = ks.getCertificate("server").getEncoded();
        // SHA-1 thumbprint of the DER certificate, as lowercase hex.
        String hex = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(der));
        String pem = "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(der) + "\n-----END CERTIFICATE-----";
        assertEquals(ROWS, Engine.run(new ListChildren(), "document=" + url + "/doc", "item=/a", "sslservercert=" + hex));
        assertEquals(ROWS, Engine.run(new ListChildren(), "document=" + url + "/doc", "item=/a", "sslservercert=" + pem));
        // Dropping the first digit and appending 0 keeps the length but changes the value, and
        // that must be rejected.
        assertThrows(RSBException.class, () -> Engine.run(new ListChildren(), "document=" + url + "/doc", "sslservercert=" + hex.substring(1) + "0"));

        // The server's public key in PKCS#1 PEM is accepted as a pin as well.
        assertEquals(ROWS, Engine.run(new ListChildren(), "document=" + url + "/doc", "item=/a", "sslservercert=" + rsaPem(ks.getCertificate("server").getPublicKey())));
        String otherRsa = rsaPem(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic());
        // With the keystore as trust store, the connection passes without a pin, yet a different
        // pinned key must still fail. The finally block clears both properties so other tests see
        // the default store.
        System.setProperty("javax.net.ssl.trustStore", keystore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        try {
            assertEquals(ROWS, Engine.run(new ListChildren(), "document=" + url + "/doc", "item=/a"));
            assertThrows(RSBException.class, () -> Engine.run(new ListChildren(), "document=" + url + "/doc", "sslservercert=" + otherRsa));
        } finally {
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
        }
    }
}
