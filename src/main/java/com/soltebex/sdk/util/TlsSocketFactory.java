/*
 * Wraps the default TLS socket factory so that every socket it creates has its enabled protocols
 * set to exactly TLS 1.1 and 1.2. Each createSocket override lets the delegate build the socket
 * and then passes it through enableTlsProtocols. The cipher-suite queries are forwarded unchanged.
 */
package com.soltebex.sdk.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {

    private SSLSocketFactory delegate;

    public TlsSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Passing nulls uses the default key managers, trust managers and random source, so
        // certificate checks follow the platform defaults.
        context.init(null, null, null);

        delegate = context.getSocketFactory();
    }


    private Socket enableTlsProtocols(Socket socket) {

        // setEnabledProtocols replaces the whole enabled list, so protocols outside these two end
        // up disabled. It throws IllegalArgumentException if either one is unsupported. A socket
        // that isn't an SSLSocket is returned unchanged.
        if (socket != null && (socket instanceof SSLSocket))
            ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.1", "TLSv1.2"});

        return socket;
    }


    @Override
    public Socket createSocket(Socket s, String host,
                               int port, boolean autoClose) throws IOException {

        // The layered form, which wraps an existing connected socket in TLS to the given host.
        return enableTlsProtocols(delegate.createSocket(s, host, port, autoClose));

    }

    @Override
    public String[] getDefaultCipherSuites() {

        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {

        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException,
            UnknownHostException {

        return enableTlsProtocols(delegate.createSocket(host, port));

    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost,
                               int localPort) throws IOException, UnknownHostException {

        return enableTlsProtocols(delegate.createSocket(host, port, localHost, localPort));

    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTlsProtocols(delegate.createSocket(host, port));

    }

    @Override
    public Socket createSocket(InetAddress address, int port,
                               InetAddress localAddress, int localPort) throws IOException {
        return enableTlsProtocols(delegate.createSocket(address, port, localAddress, localPort));

    }

}
