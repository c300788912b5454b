package csdk.glucentralservices.network;

import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import servers.LocalHttps;

/**
 * An HTTPS server on 127.0.0.1 and a free port for the tests and the start (see LocalHttps). Each
 * path answers with the code and body given for it; a request's body is echoed after the given body.
 */
public class LocalHttpsServer implements AutoCloseable {
    /**
     * A concurrent map, because respond is called from the test thread while the handler reads the
     * map on server threads.
     */
    private final Map<String, Object[]> mResponses = new ConcurrentHashMap<>();
    private final HttpsServer mServer;

    public LocalHttpsServer() throws Exception {
        mServer = LocalHttps.createServer();
        mServer.createContext("/", exchange -> {
            // An unregistered path answers 404 with an empty body.
            // errorResponseWithoutBodyKeepsItsCode relies on this.
            Object[] response = mResponses.getOrDefault(exchange.getRequestURI().getPath(), new Object[] {404, ""});
            byte[] request;
            try (InputStream in = exchange.getRequestBody()) {
                // The request body is read in full before the response is sent, so that it can be
                // echoed after the given body. Example: given "pong:" and sent "hi", the reply is
                // "pong:hi".
                request = in.readAllBytes();
            }
            byte[] body = ((String) response[1] + new String(request, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            // For HttpServer, -1 means no response body, while 0 would select chunked encoding.
            exchange.sendResponseHeaders((Integer) response[0], body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
    }

    public void respond(String path, int code, String body) {
        mResponses.put(path, new Object[] {code, body});
    }

    public String url(String path) {
        // The port is chosen when the server is created. The URL only works until close.
        return "https://127.0.0.1:" + mServer.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        // Stops without delay. Later requests to the same URL fail to connect.
        mServer.stop(0);
    }
}
