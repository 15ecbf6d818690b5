/*
 * Wraps the project API's sign-in and sign-out calls and keeps the local credentials in line with
 * them. sendEmail starts a session and returns its UUID. signIn exchanges that UUID and the mailed
 * code for a token plus a PEM certificate and key, and stores them. logout tells the server, then
 * clears both.
 */
package com.alletia.shared.feature.auth.data

import com.alletia.shared.core.data.dataSource.local.AccountLocalDataSource
import com.alletia.shared.core.data.dataSource.network.ProjectApiException
import com.alletia.shared.core.data.dataSource.network.ProjectApiRemoteDataSource
import com.alletia.shared.core.data.dataSource.network.resultOf
import com.alletia.shared.core.security.api.ClientCertificate
import com.alletia.shared.core.security.api.X509CertificateSource

/**
 * Sign-in by e-mail code and sign-out: keeps the token and the device's client certificate in
 * step with the server's session.
 */
class AuthRepository(
    private val remoteDataSource: ProjectApiRemoteDataSource,
    private val accountLocalDataSource: AccountLocalDataSource,
    private val certificateSource: X509CertificateSource,
) {
    /** Returns the session UUID that the mailed code belongs to. */
    suspend fun sendEmail(email: String, referralCode: String?): String =
        remoteDataSource.sendEmail(email, referralCode)

    /** Signs in with the code: stores the token and the client certificate the server issued. */
    suspend fun signIn(sessionUuid: String, code: String) {
        // If validation throws, nothing is stored and the exception reaches the caller.
        val response = remoteDataSource.validateCode(sessionUuid, code)
        certificateSource.save(
            ClientCertificate(
                certificatePem = response.certificatePem,
                privateKeyPem = response.privateKeyPem,
            ),
        )
        // The certificate is saved before the token, so a throwing save leaves no token stored.
        accountLocalDataSource.saveToken(response.token)
    }

    /**
     * Ends the session on the server, then forgets the token and the certificate. Returns false,
     * keeping the sign-in, only when the server could not be reached; an error answer (e.g. a token
     * already revoked) still signs out here.
     */
    suspend fun logout(): Boolean {
        val serverResult = resultOf { remoteDataSource.logout() }
        val serverError = serverResult.exceptionOrNull()
        if (serverError != null && serverError !is ProjectApiException) return false
        // Both clears run inside one resultOf; if clear throws, clearToken is skipped and the
        // result is false.
        return resultOf {
            certificateSource.clear()
            accountLocalDataSource.clearToken()
        }.isSuccess
    }
}
