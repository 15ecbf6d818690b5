/*
 * Builds a Ktor client on OkHttp for the app's API calls and sets up TLS on each call. create
 * loads the stored client certificate and turns its PEM chain and PKCS#8 key into key managers
 * through the shared in-memory key store. It pairs them with the default trust manager in one
 * SSLContext and takes the current proxy from the inbound provider. Everything is read inside
 * create, so a client made before a certificate or proxy change keeps the old ones. Build a new
 * client after such a change.
 */
package com.alletia.vpn.core.network.httpclient.impl.client

import com.alletia.shared.core.security.api.ClientCertificate
import com.alletia.shared.core.security.api.X509CertificateSource
import com.alletia.vpn.core.network.httpclient.api.InboundPortProvider
import com.alletia.vpn.core.network.httpclient.api.MtlsHttpClientFactory
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import java.security.KeyFactory
import java.security.KeyStore
import java.security.PrivateKey
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import java.security.spec.PKCS8EncodedKeySpec
import java.util.Base64
import javax.net.ssl.KeyManager
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import kotlinx.serialization.json.Json

/**
 * Builds the app's HTTP client: OkHttp through the proxy that [inboundPortProvider] gives,
 * presenting the client certificate of [certificateSource] when one is stored, trusting the
 * default trust store (`javax.net.ssl.trustStore` when set), with JSON bodies.
 *
 * [keyStore] is an unloaded PKCS12 instance; it is reset and filled with the stored pair on each
 * [create].
 */
class MtlsHttpClientFactoryImpl(
    private val certificateSource: X509CertificateSource,
    private val keyStore: KeyStore,
    private val inboundPortProvider: InboundPortProvider,
) : MtlsHttpClientFactory {

    override fun create(): HttpClient {
        // OkHttp needs the trust manager that backs the socket factory, so this one instance goes
        // to both SSLContext.init and sslSocketFactory.
        val trustManager = defaultTrustManager()
        val sslContext = SSLContext.getInstance("TLS").apply {
            // The null third argument lets the platform pick the default source of randomness.
            init(keyManagers(certificateSource.load()), arrayOf(trustManager), null)
        }
        val clientProxy = inboundPortProvider.proxy()
        return HttpClient(OkHttp) {
            engine {
                proxy = clientProxy
                config {
                    sslSocketFactory(sslContext.socketFactory, trustManager)
                }
            }
            install(ContentNegotiation) {
                // ignoreUnknownKeys lets a response carry fields the models lack without failing
                // decoding.
                json(Json { ignoreUnknownKeys = true })
            }
        }
    }

    /** Null (no client certificate) when nothing is stored. */
    private fun keyManagers(certificate: ClientCertificate?): Array<KeyManager>? {
        if (certificate == null) return null
        // generateCertificates reads every certificate in the PEM text, so a leaf followed by
        // intermediates becomes the full chain in file order.
        val chain: Array<Certificate> = CertificateFactory.getInstance("X.509")
            .generateCertificates(certificate.certificatePem.byteInputStream())
            .toTypedArray()
        val privateKey = parsePrivateKey(certificate.privateKeyPem)
        // The one KeyStore instance is shared by every factory, so it is filled and read under
        // its own lock.
        synchronized(keyStore) {
            // load(null, null) empties the store, so only this call's entry is present when the
            // factory reads it.
            keyStore.load(null, null)
            keyStore.setKeyEntry(KEY_ALIAS, privateKey, KEY_PASSWORD, chain)
            val factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            factory.init(keyStore, KEY_PASSWORD)
            return factory.keyManagers
        }
    }

    /** Reads a PKCS#8 PEM key ("BEGIN PRIVATE KEY"); RSA, EC and Ed25519 keys are accepted. */
    private fun parsePrivateKey(pem: String): PrivateKey {
        // Drops the BEGIN and END lines and joins the body lines into one Base64 string. The
        // decoder throws IllegalArgumentException on characters outside Base64.
        val base64 = pem.lineSequence()
            .map { it.trim() }
            .filter { it.isNotEmpty() && !it.startsWith("-----") }
            .joinToString("")
        val spec = PKCS8EncodedKeySpec(Base64.getDecoder().decode(base64))
        val failures = mutableListOf<Throwable>()
        for (algorithm in KEY_ALGORITHMS) {
            // The return inside runCatching leaves the function at the first algorithm that
            // accepts the spec. Each rejection is kept, and only the last becomes the cause of the
            // exception below.
            runCatching { return KeyFactory.getInstance(algorithm).generatePrivate(spec) }
                .onFailure { failures += it }
        }
        throw IllegalArgumentException("Unsupported client private key", failures.lastOrNull())
    }

    private fun defaultTrustManager(): X509TrustManager {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        factory.init(null as KeyStore?)
        // first() throws NoSuchElementException when no X509 trust manager is present.
        return factory.trustManagers.filterIsInstance<X509TrustManager>().first()
    }

    private companion object {
        const val KEY_ALIAS = "client"
        // Protects the entry inside the in-memory key store only; never written anywhere.
        val KEY_PASSWORD = "client".toCharArray()
        val KEY_ALGORITHMS = listOf("RSA", "EC", "Ed25519")
    }
}
