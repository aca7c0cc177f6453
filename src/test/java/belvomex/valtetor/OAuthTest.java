package belvomex.valtetor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/** The Authorization header that a server on 127.0.0.1 receives. */
class OAuthTest {
    HttpServer server;
    String url;

    @BeforeEach
    void start() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", RemoteDocumentTest::echo);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
    }

    @AfterEach
    void stop() {
        server.stop(0);
    }

    String authorization(String... inputs) {
        String[] all = new String[inputs.length + 2];
        all[0] = "document=" + url;
        all[1] = "item=/r";
        System.arraycopy(inputs, 0, all, 2, inputs.length);
        return RemoteDocumentTest.echoed(all).get("pxml:Authorization").get(0);
    }

    static String enc(String s) {
        // URLEncoder does form encoding: space becomes '+', '*' stays and '~' becomes %7E. The
        // replaces turn this into the OAuth 1.0 encoding, so "a b~*" becomes "a%20b~%2A".
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    static Map<String, String> params(String header) {
        assertTrue(header.startsWith("OAuth "), header);
        Map<String, String> params = new TreeMap<>();
        // The header is split on ", " and each quoted value is unquoted and decoded. A value
        // containing ", " would be split apart.
        for (String p : header.substring(6).split(", ")) {
            String[] nv = p.split("=", 2);
            params.put(nv[0], URLDecoder.decode(nv[1].substring(1, nv[1].length() - 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    @Test
    void bearerTokenForVersion2() {
        assertEquals("Bearer abc", authorization("version=2.0", "token=abc"));
    }

    @Test
    void hmacSha1SignatureForVersion1() throws Exception {
        // The secret contains a space, so the signing key shows that the secret is
        // percent-encoded.
        Map<String, String> p = params(authorization("version=1.0", "client_id=ck", "client_secret=c s", "token=tk", "token_secret=ts",
            "paramname=q", "paramvalue=a b~*", "other_options=realm=r"));
        assertEquals("ck", p.get("oauth_consumer_key"));
        assertEquals("tk", p.get("oauth_token"));
        assertEquals("HMAC-SHA1", p.get("oauth_signature_method"));
        assertEquals("1.0", p.get("oauth_version"));
        assertEquals("r", p.get("realm"));

        Map<String, String> signed = new TreeMap<>(p);
        signed.remove("oauth_signature");
        // oauth_signature and realm are left out of the signature base, while the query parameter
        // q is included.
        signed.remove("realm");
        signed.put("q", "a b~*");
        StringBuilder normalized = new StringBuilder();
        for (Map.Entry<String, String> e : signed.entrySet())
            normalized.append(normalized.length() > 0 ? "&" : "").append(enc(e.getKey())).append('=').append(enc(e.getValue()));
        // Base string: method, encoded URL and encoded parameter string, joined by '&'. TreeMap
        // gives the sorted parameter order the signature needs.
        String base = "GET&" + enc(url) + "&" + enc(normalized.toString());
        Mac mac = Mac.getInstance("HmacSHA1");
        // The key is the encoded consumer secret, '&', then the encoded token secret: "c s" and
        // "ts" give "c%20s&ts".
        mac.init(new SecretKeySpec("c%20s&ts".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String expected = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
        assertEquals(expected, p.get("oauth_signature"));
    }

    @Test
    void continuedOptionIsJoinedAndDecoded() {
        Map<String, String> p = params(authorization("version=1.0", "sign_method=PLAINTEXT",
            "other_options=realm*0*=utf-8''a%20;realm*1*=b;realm*2*=c"));
        assertEquals("a bc", p.get("realm"));
        assertEquals(null, p.get("realm*2*"));
    }

    @Test
    void plaintextSignatureIsTheKey() {
        Map<String, String> p = params(authorization("version=1.0", "sign_method=PLAINTEXT", "client_id=ck", "client_secret=cs", "token_secret=ts"));
        // With PLAINTEXT the signature is the key itself. Without a token input, no oauth_token is
        // sent.
        assertEquals("cs&ts", p.get("oauth_signature"));
        assertEquals(null, p.get("oauth_token"));
    }
}
