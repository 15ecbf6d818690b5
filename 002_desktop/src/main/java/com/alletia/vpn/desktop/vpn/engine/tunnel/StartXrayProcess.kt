/*
 * Launches Xray in run mode, reading configs from configsDir and data files from datDir, with dir
 * as the working directory.
 */
package com.alletia.vpn.desktop.vpn.engine.tunnel

import java.io.File

suspend fun startXrayProcess(
    xrayExe: File,
    datDir: String,
    configsDir: File,
    dir: File,
    logFile: File,
): Process {
    // The merged stdout and stderr replace logFile's contents rather than appending to them.
    return ProcessBuilder(
        xrayExe.absolutePath,
        "run",
        "-datDir",
        datDir,
        "-confDir",
        configsDir.absolutePath
    )
        .directory(dir)
        .redirectErrorStream(true)
        .redirectOutput(logFile)
        .start()
}
