package com.alletia.vpn.desktop.vpn.system.xray

import com.alletia.shared.core.util.appDataDir
import com.alletia.vpn.core.domain.vpn.logger.model.LogCategory
import com.alletia.vpn.core.domain.vpn.logger.repository.VpnLoggerRepository
import java.io.File
import java.io.FileOutputStream
import java.nio.file.Files
import java.nio.file.StandardCopyOption

/**
 * Resolves the external binaries needed to run the Xray VPN tunnel on desktop.
 *
 * The binaries are bundled in the app resources dir, and the expected file
 * names live in [XRAY_EXECUTABLE], [SING_BOX_EXECUTABLE] and [WINTUN_LIBRARY].
 */
class XrayBinaries(private val logger: VpnLoggerRepository) {

    /** Resolves the bundled `xray.exe` from the app resources dir. */
    fun ensureXrayExecutable(): File = ensureBinary(XRAY_EXECUTABLE)

    /**
     * Logs and then throws IllegalStateException if the file is missing or is a directory.
     */
    fun ensureBinary(name: String): File {
        val file = File(appResourcesDir(), name)
        if (!file.isFile) {
            logger.error(
                category = LogCategory.SERVICE,
                message = "Bundled binary not found: ${file.absolutePath}",
            )

            error("Bundled binary not found: ${file.absolutePath}")
        }

        return file
    }

    /**
     * Ensures Xray geo data ([GEO_ASSETS_FILES]) is present in
     * `<app data dir>/files/xray_geo` and returns that directory path (used as
     * Xray's `-datDir`). Missing files are copied from the `composeResources`
     * classpath resources.
     */
    fun ensureGeoDataDir(): String {
        val xrayGeoDir = File(appDataDir(), XRAY_GEO_DIR).apply {
            if (!exists()) mkdirs()
        }

        GEO_ASSETS_FILES.forEach { fileName ->
            val target = File(xrayGeoDir, fileName)

            // Only (re)copy if missing or empty.
            if (!target.exists() || target.length() <= 0L) {
                val resourcePath = "$XRAY_GEO_RESOURCE_PATH/$fileName"

                try {
                    // The anonymous object's class loader resolves this absolute, slash-prefixed
                    // resource path from the classpath.
                    val input = object {}.javaClass.getResourceAsStream(resourcePath)
                        ?: run {
                            logger.error(
                                category = LogCategory.SERVICE,
                                message = "Geo resource not found: $resourcePath",
                            )
                            // This error is caught below, logged a second time as a copy failure,
                            // and rethrown.
                            error("Geo resource not found: $resourcePath")
                        }

                    // Both streams close even if copying throws. The copy goes to a side file that
                    // replaces the target only once whole, so a failed copy leaves no partial target.
                    val partial = File(xrayGeoDir, "$fileName.part")
                    input.use { inp ->
                        FileOutputStream(partial).use { out ->
                            inp.copyTo(out)
                        }
                    }
                    Files.move(partial.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING)
                } catch (e: Exception) {
                    logger.error(
                        category = LogCategory.SERVICE,
                        message = "Could not copy $resourcePath: ${e.message}",
                    )

                    // Rethrown so that any missing or uncopied geo file stops the directory path
                    // from being returned.
                    throw e
                }
            }
        }

        // Absolute, so the path stays valid whatever the Xray process's working directory is.
        return xrayGeoDir.absolutePath
    }

    companion object {
        const val XRAY_EXECUTABLE = "xray.exe"

        const val SING_BOX_EXECUTABLE = "sing-box.exe"

        const val WINTUN_LIBRARY = "wintun.dll"

        private const val XRAY_GEO_DIR = "files/xray_geo"

        private const val XRAY_GEO_RESOURCE_PATH =
            "/composeResources/alnelix.composeapp.generated.resources/files/xray_geo"

        private val GEO_ASSETS_FILES = listOf("geosite.dat", "geoip.dat")
    }
}
