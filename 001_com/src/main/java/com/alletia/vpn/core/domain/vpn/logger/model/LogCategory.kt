package com.alletia.vpn.core.domain.vpn.logger.model

/**
 * The part of the app a log line comes from; written with every line.
 */
enum class LogCategory {
    /** Engine lifecycle: binaries, processes, notifications. */
    SERVICE,

    /** The xray processes: tunnel, pingers, bootstrap proxy. */
    XRAY,

    /** Config building and the endpoints taken from configs. */
    CONFIG,

    /** The connection and its node session. */
    CONNECTION,

    /** Lines from the app's general logger (Kermit). */
    APP,
}
