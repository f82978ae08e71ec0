package com.lordaren.fireeye.trace.constants

import android.annotation.SuppressLint

/**
 * Entries are matched to indices by position, so adding, removing or reordering one needs the same
 * change there.
 */
internal enum class FrameDuration {
    /**
     * how long the frame was delayed before it started being handled
     */
    UNKNOWN_DELAY_DURATION,

    /**
     * how long was spent in handling input events
     */
    INPUT_HANDLING_DURATION,

    /**
     * will the ValueAnimators run their first frame
     */
    ANIMATION_DURATION,

    /**
     * how long was spent in measure/layout
     */
    LAYOUT_MEASURE_DURATION,

    /**
     * how long was spent in draw
     */
    DRAW_DURATION,

    /**
     * how long was spent to sync the frame to the RenderThread
     */
    SYNC_DURATION,

    /**
     * how long was spent to issue GPU commands
     */
    COMMAND_ISSUE_DURATION,

    /**
     * how long was spent waiting for the frame to be completed
     */
    SWAP_BUFFERS_DURATION,

    /**
     * The total amount of time spent that has the potential to be part of the critical path
     * <p>
     * This is computed from the other metrics that can be part of the critical path.
     */
    TOTAL_DURATION,

    /**
     * GPU_DURATION's metric id is 12, not its ordinal 9, so ordinals cannot be used as metric ids
     * directly; go through indices.
     */
    GPU_DURATION;

    companion object {

        // FrameMetrics metric ids, in the order of the entries above
        @SuppressLint("InlinedApi")
        val indices = intArrayOf(0, 1, 2, 3, 4, 5, 6, 7, 8, 12)

        /**
         * Values are read by ordinal, so durations needs at least ten values, one per entry.
         */
        fun stringify(durations: LongArray): String {
            return buildString {
                append('{')
                for (duration in values()) {
                    append(duration.name)
                    append('=')
                    append(durations[duration.ordinal])
                    append("; ")
                }

                setLength(this.length - "; ".length) // trim ';' and ' '
                append('}')
            }
        }
    }
}
