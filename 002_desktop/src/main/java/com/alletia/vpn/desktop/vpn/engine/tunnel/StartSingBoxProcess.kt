/*
 * Launches sing-box in run mode with the given config, using dir as both the process working
 * directory and its -D directory.
 */
package com.alletia.vpn.desktop.vpn.engine.tunnel

import java.io.File

suspend fun startSingBoxProcess(
    exe: File,
    configFile: File,
    dir: File,
    stdoutFile: File,
): Process {
    // Stderr is merged into stdout, and both are appended to stdoutFile after its earlier
    // contents.
    return ProcessBuilder(
        exe.absolutePath,
        "run",
        "-c",
        configFile.absolutePath,
        "-D",
        dir.absolutePath,
    )
        .directory(dir)
        .redirectErrorStream(true)
        .redirectOutput(ProcessBuilder.Redirect.appendTo(stdoutFile))
        .start()
}
