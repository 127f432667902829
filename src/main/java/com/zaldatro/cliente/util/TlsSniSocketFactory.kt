/*
 * Supplies TLS sockets to the org.apache.http client. connectSocket opens a plain TCP socket,
 * applies the timeouts from the client's params and connects it, then hands it to the layered
 * createSocket. That method wraps the socket with the platform default SSL factory, sets SNI, runs
 * the handshake and checks the host name before returning the socket.
 */
package com.zaldatro.cliente.util

import org.apache.http.conn.scheme.LayeredSocketFactory
import org.apache.http.params.HttpConnectionParams
import org.apache.http.params.HttpParams
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SNIHostName
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

/**
 * HTTPS sockets for the org.apache.http client that name the host (SNI) in the TLS handshake
 * and check the certificate against it.
 */
class TlsSniSocketFactory : LayeredSocketFactory {

    private val factory = SSLSocketFactory.getDefault() as SSLSocketFactory

    override fun createSocket(): Socket = Socket()

    override fun connectSocket(sock: Socket?, host: String, port: Int, localAddress: InetAddress?,
                               localPort: Int, params: HttpParams): Socket {
        val plain = sock ?: createSocket()
        if (localAddress != null || localPort > 0)
            // Binds only when a local address or a positive port was asked for; a negative port
            // becomes 0, so the system picks one.
            plain.bind(InetSocketAddress(localAddress, if (localPort < 0) 0 else localPort))
        plain.soTimeout = HttpConnectionParams.getSoTimeout(params)
        plain.connect(InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params))
        return createSocket(plain, host, port, true)
    }

    override fun createSocket(socket: Socket, host: String, port: Int, autoClose: Boolean): Socket {
        val ssl = factory.createSocket(socket, host, port, autoClose) as SSLSocket
        val parameters = ssl.sslParameters
        // Puts the host name in the handshake, so a server that hosts several names can present
        // the certificate for this one.
        parameters.serverNames = listOf(SNIHostName(host))
        ssl.sslParameters = parameters
        ssl.startHandshake()
        // The handshake alone does not compare the certificate with the host name. On a mismatch
        // the socket is closed before the exception, so it is not left open.
        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, ssl.session)) {
            ssl.close()
            throw SSLPeerUnverifiedException("Cannot verify hostname: $host")
        }
        return ssl
    }

    override fun isSecure(sock: Socket): Boolean = sock is SSLSocket
}
