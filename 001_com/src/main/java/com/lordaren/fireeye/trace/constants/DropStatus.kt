/*
 * Five drop-severity levels whose ordinals index parallel count arrays; stringify turns those
 * arrays into one brace-wrapped line pairing each level's LEVEL and SUM values.
 */
package com.lordaren.fireeye.trace.constants

internal enum class DropStatus {

    DROPPED_BEST,

    DROPPED_NORMAL,

    DROPPED_MIDDLE,

    DROPPED_HIGH,

    DROPPED_FROZEN;

    companion object {

        /**
         * Both arrays are read by ordinal, so each needs at least five entries or indexing throws;
         * with five levels the output holds five parenthesised groups.
         */
        fun stringify(level: IntArray, sum: IntArray): String {
            return buildString {
                append('{')
                for (status in values()) {
                    append('(')
                    append(status.name)
                    append("_LEVEL=")
                    append(level[status.ordinal])
                    append(' ')
                    append(status.name)
                    append("_SUM=")
                    append(sum[status.ordinal])
                    append("); ")
                }

                setLength(this.length - "; ".length) // trim ';' and ' '
                append('}')
            }
        }
    }
}
