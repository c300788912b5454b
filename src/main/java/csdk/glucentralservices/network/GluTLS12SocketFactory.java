package csdk.glucentralservices.network;

import android.os.Build;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Android before 5.0 (API 21) supports TLS 1.2 but leaves it disabled on client sockets. This
 * factory wraps the connection's own and enables TLS 1.1 and 1.2 on every socket it creates.
 */
public class GluTLS12SocketFactory extends SSLSocketFactory {
    private static final String[] TLS_PROTOCOLS = {"TLSv1", "TLSv1.1", "TLSv1.2"};

    private final SSLSocketFactory mDelegate;

    private GluTLS12SocketFactory(SSLSocketFactory delegate) {
        mDelegate = delegate;
    }

    /**
     * Installs the factory on the connection below API 21; newer versions enable TLS 1.2 already.
     */
    public static void fixTLSPre21(HttpsURLConnection urlConnection) {
        if (Build.VERSION.SDK_INT < 21) {
            urlConnection.setSSLSocketFactory(new GluTLS12SocketFactory(urlConnection.getSSLSocketFactory()));
        }
    }

    private static Socket enableTLS12(Socket socket) {
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(TLS_PROTOCOLS);
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return mDelegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return mDelegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableTLS12(mDelegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTLS12(mDelegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTLS12(mDelegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTLS12(mDelegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTLS12(mDelegate.createSocket(address, port, localAddress, localPort));
    }
}
