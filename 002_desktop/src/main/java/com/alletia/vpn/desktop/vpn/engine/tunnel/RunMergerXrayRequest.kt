/*
 * Serializable request holding two nullable paths; `configPath` is read and written under the key
 * `configsPath`.
 */
package com.alletia.vpn.desktop.vpn.engine.tunnel

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RunMergerXrayRequest(
    val datDir: String?,
    @SerialName("configsPath") val configPath: String?,
)
