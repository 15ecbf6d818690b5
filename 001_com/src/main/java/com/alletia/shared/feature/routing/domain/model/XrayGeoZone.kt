package com.alletia.shared.feature.routing.domain.model

/** A domain zone of the geo data that the tunnel can exclude, by its country code (e.g. "RU"). */
data class XrayGeoZone(
    val countryCode: String,
)
