/*
 * Immutable value holding a display title and a geosite string together.
 */
package com.alletia.vpn.ui.model.settings.geositeBlock

data class AdBlockItem(val title: String, val geosite: String)
