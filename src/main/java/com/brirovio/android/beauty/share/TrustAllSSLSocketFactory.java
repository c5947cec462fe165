/*
 * Plugs a TLS SSLContext into the Apache HttpClient SSLSocketFactory, so that sockets come from
 * that context and not from the factory the superclass sets up. The KeyStore goes only to the
 * superclass constructor. Both createSocket overrides, the plain one and the one layered over an
 * existing socket, ask the context's socket factory for the socket.
 */
package com.brirovio.android.beauty.share;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

public final class TrustAllSSLSocketFactory extends SSLSocketFactory {
    /**
     * Initialised after super(keyStore) returns and before the constructor body runs, so init
     * below always sees a context. getInstance may throw NoSuchAlgorithmException, which is why
     * the constructor declares it.
     */
    private SSLContext sslContext = SSLContext.getInstance("TLS");

    public TrustAllSSLSocketFactory(KeyStore keyStore)
            throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
        super(keyStore);

        // Certificates are checked by the platform's default trust managers
        sslContext.init(null, null, null);
    }

    @Override
    public final Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    @Override
    public final Socket createSocket(
            final Socket socket, final String host, final int port, final boolean autoClose) throws IOException {
        // Wraps an already connected socket in TLS for the given host and port. autoClose decides
        // whether closing the TLS socket also closes the given one.
        return sslContext.getSocketFactory()
                .createSocket(socket, host, port, autoClose);
    }
}
