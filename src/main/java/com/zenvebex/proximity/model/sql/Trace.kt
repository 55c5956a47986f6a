package com.zenvebex.proximity.model.sql

/**
 * Data class holding a single trace record
 *
 * @param _id local id of record
 * @param ts timestamp of the trace
 * @param state queue state
 * @param trace trace value
 */
data class Trace(
    val _id: String? = null,
    val ts: Long,
    val state: State,
    val trace: String
) {
    /**
     * value is the integer form of the state; from() maps it back.
     */
    enum class State(@JvmField val value: Int) {
        READY(0),
        QUEUED(1);

        companion object {
            fun from(state: Int): State {
                // Any integer other than QUEUED's value, including unknown ones, falls back to
                // READY instead of failing.
                return if (state == QUEUED.value) QUEUED else READY
            }
        }
    }

    override fun toString(): String {
        return "Trace(_id=$_id, ts=$ts, state=$state, trace=$trace)"
    }
}
