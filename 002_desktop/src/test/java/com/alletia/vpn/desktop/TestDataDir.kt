package com.alletia.vpn.desktop

import java.nio.file.Files

/** Points appDataDir() at a fresh temporary folder for the test that calls it. */
fun useTempDataDir(): java.io.File =
    Files.createTempDirectory("vpn-test").toFile().also { System.setProperty("app.data.dir", it.absolutePath) }
