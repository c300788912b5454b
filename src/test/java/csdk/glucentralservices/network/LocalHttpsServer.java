package csdk.glucentralservices.network;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * An HTTPS server on 127.0.0.1 and a free port for the tests and the start. Its certificate is
 * self-signed, made by the JDK's keytool, and this process's HTTPS connections are set to trust
 * it. Each path answers with the code and body given for it; a request's body is echoed after the
 * given body.
 */
public class LocalHttpsServer implements AutoCloseable {
    private static SSLContext sContext;

    private final Map<String, Object[]> mResponses = new ConcurrentHashMap<>();
    private final HttpsServer mServer;

    public LocalHttpsServer() throws Exception {
        mServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(context()));
        mServer.createContext("/", exchange -> {
            Object[] response = mResponses.getOrDefault(exchange.getRequestURI().getPath(), new Object[] {404, ""});
            byte[] request;
            try (InputStream in = exchange.getRequestBody()) {
                request = in.readAllBytes();
            }
            byte[] body = ((String) response[1] + new String(request, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders((Integer) response[0], body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
    }

    private static synchronized SSLContext context() throws Exception {
        if (sContext == null) {
            File store = File.createTempFile("local-https", ".p12");
            store.delete();
            store.deleteOnExit();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "local", "-keyalg", "EC", "-groupname", "secp256r1", "-dname", "CN=localhost",
                    "-ext", "san=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", "localpass", "-keypass", "localpass")
                    .redirectErrorStream(true).start();
            keytool.getInputStream().readAllBytes();
            if (keytool.waitFor() != 0) {
                throw new IllegalStateException("keytool failed");
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keyStore.load(in, "localpass".toCharArray());
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, "localpass".toCharArray());
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(keyStore);
            sContext = SSLContext.getInstance("TLS");
            sContext.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(sContext.getSocketFactory());
        return sContext;
    }

    public void respond(String path, int code, String body) {
        mResponses.put(path, new Object[] {code, body});
    }

    public String url(String path) {
        return "https://127.0.0.1:" + mServer.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        mServer.stop(0);
    }
}
