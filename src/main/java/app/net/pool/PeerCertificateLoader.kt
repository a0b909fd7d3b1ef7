package app.net.pool

import java.security.cert.X509Certificate

class PeerCertificateLoader(val connection: RealConnection) : () -> List<X509Certificate> {
    override fun invoke(): List<X509Certificate> {
        // The !! throws if the connection has no handshake yet.
        val handshake = connection.handshake!!
        val certs = handshake.peerCertificates
        val list = ArrayList<X509Certificate>()
        for (cert in certs) {
            // A peer certificate that is not X.509 throws ClassCastException here.
            list.add(cert as X509Certificate)
        }
        return list
    }
}
