/*
 * Treats the certificate and key as one pair: load gives both halves or nothing, and clear drops
 * the pair.
 */
package com.alletia.shared.core.security.api

/**
 * The device's client certificate for the client API, issued at sign-in.
 */
interface X509CertificateSource {
    /** The stored PEM certificate and PKCS#8 PEM private key, or null when none is stored. */
    fun load(): ClientCertificate?

    fun save(certificate: ClientCertificate)

    fun clear()
}

data class ClientCertificate(val certificatePem: String, val privateKeyPem: String)
