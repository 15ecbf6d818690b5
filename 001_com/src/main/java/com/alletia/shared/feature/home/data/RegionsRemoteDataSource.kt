/*
 * Decodes the JSON strings returned by ProjectApiRemoteDataSource into domain models. getRegions
 * maps each region DTO and its nodes to DNSRegion. connect decodes the answer for one region code
 * and builds a ClientConnectionResult, passing the xray config on as text. Decoding errors
 * propagate to the caller.
 */
package com.alletia.shared.feature.home.data

import com.alletia.shared.core.data.dataSource.network.ProjectApiRemoteDataSource
import com.alletia.vpn.core.domain.common.model.DNSRegion
import com.alletia.vpn.core.domain.common.model.RegionNode
import com.alletia.vpn.core.domain.vpn.api.model.ClientConnectionResult
import com.alletia.vpn.core.domain.vpn.api.model.ClientSession
import com.alletia.vpn.core.domain.vpn.api.model.XrayConfigBundle
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

/**
 * The regions of the project API (`GET /v1/regions`) and a region's node config and session
 * (`POST /v1/regions/{code}/connect`), through [ProjectApiRemoteDataSource]. Server errors throw
 * as that class throws them.
 */
class RegionsRemoteDataSource(
    private val projectApi: ProjectApiRemoteDataSource,
) {
    /**
     * Unknown keys let the server add fields without breaking decoding; a missing required field
     * such as code or nodeKey still throws.
     */
    private val json = Json { ignoreUnknownKeys = true }

    suspend fun getRegions(): List<DNSRegion> =
        json.decodeFromString<List<RegionDto>>(projectApi.getRegions()).map { dto ->
            DNSRegion(
                code = dto.code,
                name = dto.name,
                flag = dto.flag,
                nodeKey = dto.nodeKey,
                available = dto.available,
                description = dto.description,
                nodes = dto.nodes.map { RegionNode(host = it.host, port = it.port, uuid = it.uuid) },
            )
        }

    /** Asks for a node of [region]; the answer is what the tunnel starts from. */
    suspend fun connect(region: DNSRegion): ClientConnectionResult {
        // The region passed in goes into the result as given; only the node address, config and
        // session come from the server.
        val answer = json.decodeFromString<ConnectDto>(projectApi.connectRegion(region.code))
        return ClientConnectionResult(
            nodeIp = answer.nodeIp,
            region = region,
            xrayConfigBundle = XrayConfigBundle.fromXrayConfig(answer.xrayConfig.toString()),
            session = answer.session,
        )
    }

    /**
     * Fields with defaults may be absent: a region without available counts as available, and one
     * without nodes gets an empty list.
     */
    @Serializable
    private data class RegionDto(
        val code: String,
        val name: String = "",
        val flag: String = "",
        val nodeKey: String,
        val available: Boolean = true,
        val description: String? = null,
        val nodes: List<NodeDto> = emptyList(),
    )

    @Serializable
    private data class NodeDto(
        val host: String,
        val port: Int,
        val uuid: String = "",
    )

    @Serializable
    private data class ConnectDto(
        val nodeIp: String,
        val xrayConfig: JsonObject,
        val session: ClientSession,
    )
}
