/*
 * Stores the certificate and key as two settings entries and wraps every read and write of the
 * pair in a database transaction.
 */
package com.alletia.shared.core.security.impl

import com.alletia.shared.core.security.api.ClientCertificate
import com.alletia.shared.core.security.api.X509CertificateSource
import com.alletia.vpn.core.database.AppDatabase

/**
 * Keeps the client certificate and its private key (both PEM) in the app's settings table.
 */
class DatabaseX509CertificateSource(
    private val database: AppDatabase,
) : X509CertificateSource {

    override fun load(): ClientCertificate? = database.transaction {
        val certificatePem = database.getSetting(CERTIFICATE_KEY)
        val privateKeyPem = database.getSetting(PRIVATE_KEY_KEY)
        // Either half missing counts as no certificate, so callers never get a certificate without
        // its key.
        if (certificatePem == null || privateKeyPem == null) null
        else ClientCertificate(certificatePem = certificatePem, privateKeyPem = privateKeyPem)
    }

    override fun save(certificate: ClientCertificate) {
        // Both halves are written and read together, so a reader never sees a certificate with
        // the key of another one.
        database.transaction {
            database.putSetting(CERTIFICATE_KEY, certificate.certificatePem)
            database.putSetting(PRIVATE_KEY_KEY, certificate.privateKeyPem)
        }
    }

    override fun clear() {
        // Both entries are removed together, so a later load sees both or neither.
        database.transaction {
            database.removeSetting(CERTIFICATE_KEY)
            database.removeSetting(PRIVATE_KEY_KEY)
        }
    }

    private companion object {
        const val CERTIFICATE_KEY = "client_certificate_pem"
        const val PRIVATE_KEY_KEY = "client_private_key_pem"
    }
}
