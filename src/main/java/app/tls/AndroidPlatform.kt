package app.tls

import android.annotation.SuppressLint
import android.net.http.X509TrustManagerExtensions
import android.security.NetworkSecurityPolicy
import app.cert.BasicCertificateChainCleaner
import app.cert.CertificateChainCleaner
import app.net.Protocol
import app.socket.AndroidCertificateChainCleaner
import app.socket.AndroidSocketAdapters
import app.socket.ConscryptSocketAdapter
import app.socket.Jdk9SocketAdapter
import app.socket.JdkSocketAdapter
import app.socket.ReflectionSocketAdapter
import app.socket.SocketAdapter
import javax.net.ssl.SSLSocket
import javax.net.ssl.X509TrustManager

class AndroidPlatform : Platform() {

    companion object {
        /**
         * This is evaluated once per process, while socketAdapters checks again for each instance.
         */
        val conscryptAvailable: kotlin.Boolean = isConscryptAvailable()
    }

    /**
     * Order matters because the first matching adapter wins, so Conscrypt is tried before the
     * reflection adapters. Unsupported adapters are dropped here.
     */
    val socketAdapters =
        listOfNotNull<SocketAdapter>(
            if (isConscryptAvailable()) ConscryptSocketAdapter() else null,
            ReflectionSocketAdapter(AndroidSocketAdapters.PACKAGE_NAME),
            ReflectionSocketAdapter(JdkSocketAdapter),
            ReflectionSocketAdapter(Jdk9SocketAdapter)
        ).filter { it.isSupported() }

    override fun buildCertificateChainCleaner(trustManager: X509TrustManager): CertificateChainCleaner {
        // X509TrustManagerExtensions rejects trust managers it cannot wrap, and those fall back to
        // the basic cleaner.
        val extensions = try {
            X509TrustManagerExtensions(trustManager)
        } catch (_: IllegalArgumentException) {
            null
        }
        val cleaner = if (extensions != null) AndroidCertificateChainCleaner(trustManager, extensions) else null
        return cleaner ?: BasicCertificateChainCleaner(findTrustRootIndex(trustManager))
    }

    override fun configureTlsExtensions(
        sslSocket: SSLSocket,
        hostname: String?,
        protocols: List<Protocol>,
    ) {
        // With no matching adapter, the socket gets no TLS extensions and no error is raised.
        val adapter = socketAdapters.firstOrNull { it.matchesSocket(sslSocket) } ?: return
        adapter.configureTlsExtensions(sslSocket, hostname, protocols)
    }

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        // Null covers both no matching adapter and no negotiated protocol.
        val adapter = socketAdapters.firstOrNull { it.matchesSocket(sslSocket) } ?: return null
        return adapter.getSelectedProtocol(sslSocket)
    }

    @SuppressLint("NewApi")
    override fun isCleartextTrafficPermitted(hostname: String): Boolean {
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(hostname)
    }
}
