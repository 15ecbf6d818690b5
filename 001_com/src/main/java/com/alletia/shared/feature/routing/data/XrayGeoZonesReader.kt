/*
 * Builds the zone list in one blocking pass: choose a source stream, read it line by line, and
 * turn each distinct country category into an upper-case zone code.
 */
package com.alletia.shared.feature.routing.data

import com.alletia.shared.core.util.appDataDir
import com.alletia.shared.feature.routing.domain.model.XrayGeoZone
import java.io.File
import java.io.InputStream

/**
 * Reads the domain zones from the geosite data: `appDataDir()/files/xray_geo/geosite.dat` when the
 * engine has put it there, otherwise the copy bundled on the classpath.
 *
 * The file holds `category<TAB>value` lines (`#` comments and blank lines skipped); the zones are
 * its distinct country categories, every one except `category-*`, in file order.
 */
class XrayGeoZonesReader {

    fun read(): List<XrayGeoZone> {
        val dataFile = File(appDataDir(), GEOSITE_FILE)
        // A zero-length file at the data path counts as absent, so the bundled copy is read
        // instead.
        val input: InputStream = if (dataFile.isFile && dataFile.length() > 0L) {
            dataFile.inputStream()
        } else {
            // With neither source present, read() throws IllegalStateException to its caller.
            javaClass.getResourceAsStream(GEOSITE_RESOURCE)
                ?: error("Geo data not found: $GEOSITE_RESOURCE")
        }
        // useLines closes the reader, and with it the chosen stream, once toList has consumed the
        // sequence.
        return input.bufferedReader(Charsets.UTF_8).useLines { lines ->
            lines.map { it.trim() }
                .filter { it.isNotEmpty() && !it.startsWith("#") }
                .map { it.substringBefore('\t').trim() }
                .filter { it.isNotEmpty() && !it.startsWith(CATEGORY_PREFIX) }
                .distinct()
                .map { XrayGeoZone(countryCode = it.uppercase()) }
                .toList()
        }
    }

    private companion object {
        const val GEOSITE_FILE = "files/xray_geo/geosite.dat"
        const val GEOSITE_RESOURCE =
            "/composeResources/alnelix.composeapp.generated.resources/files/xray_geo/geosite.dat"
        const val CATEGORY_PREFIX = "category-"
    }
}
