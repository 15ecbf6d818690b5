/*
 * Defines the selectable debug logging durations.
 */
package com.alletia.shared.feature.debug.domain.model

/** A duration the debug logging can be turned on for. */
data class DebugTimeOption(
    val minutes: Int,
) {
    /**
     * One operand is a Long, so the product is computed in Long; 15 minutes gives 900000.
     */
    val durationMs: Long
        get() = minutes * 60_000L
}

/** The choices of the debug time menu; the second one is the default. */
val debugTimeOptions: List<DebugTimeOption> = listOf(
    DebugTimeOption(minutes = 5),
    DebugTimeOption(minutes = 15),
    DebugTimeOption(minutes = 30),
    DebugTimeOption(minutes = 60),
    DebugTimeOption(minutes = 120),
)
