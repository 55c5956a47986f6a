/*
 * Holds one SQLite helper for the SDK's database file and hands out repositories over its four
 * tables. Each table has a ts column in milliseconds, which cleanup uses to drop rows older than
 * seven days. Every getter goes through database, which reuses the helper while the application
 * context stays the same. TraceRepository adds the trace table's own operations: add inserts a
 * row, getByState reads the rows of one state oldest first, and setState moves a list of traces to
 * a new state.
 */
package com.zenvebex.proximity.repository

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.zenvebex.proximity.model.sql.Trace

/**
 * The SDK's local database: one table per repository, each row stamped with its time (ms).
 */
object Repositories {
    private var database: ProximityDatabase? = null

    /**
     * Synchronized so that concurrent first callers open a single helper. A different application
     * context, such as a new Application, closes the old helper and opens a new one.
     */
    @Synchronized
    private fun database(context: Context): ProximityDatabase {
        val appContext = context.applicationContext
        val current = database
        if (current != null && current.context === appContext) {
            return current
        }
        current?.close()
        return ProximityDatabase(appContext).also { database = it }
    }

    @JvmStatic
    fun getRequestRepository(context: Context) = Repository(database(context), "requests")

    @JvmStatic
    fun getBeaconareaRepository(context: Context) = Repository(database(context), "beaconareas")

    @JvmStatic
    fun getBeaconProximityRepository(context: Context) = Repository(database(context), "beacon_proximity")

    @JvmStatic
    fun getTraceRepository(context: Context) = TraceRepository(database(context))

    open class Repository internal constructor(
        protected val helper: SQLiteOpenHelper,
        protected val table: String
    ) {
        /**
         * Removes the rows older than the retention period.
         */
        fun cleanup(now: Long = System.currentTimeMillis()): Int =
            helper.writableDatabase.delete(table, "ts < ?", arrayOf((now - RETENTION_MS).toString()))
    }

    class TraceRepository internal constructor(helper: SQLiteOpenHelper) : Repository(helper, "traces") {

        fun add(trace: Trace): Trace {
            val values = ContentValues().apply {
                put("ts", trace.ts)
                put("state", trace.state.value)
                put("trace", trace.trace)
            }
            // insertOrThrow raises SQLException instead of returning -1, so a failed insert never
            // yields a trace with id "-1". The new row id becomes the _id of the returned copy.
            val id = helper.writableDatabase.insertOrThrow(table, null, values)
            return trace.copy(_id = id.toString())
        }

        fun getByState(state: Trace.State): List<Trace> {
            val traces = mutableListOf<Trace>()
            // Rows come back sorted by ts, oldest first. The state is passed as a string, and
            // SQLite's INTEGER affinity on the column lets it match the stored number. Cursor
            // columns 0 to 3 follow the projection order, and use closes the cursor even if
            // building a Trace throws.
            helper.readableDatabase.query(
                table, arrayOf("_id", "ts", "state", "trace"), "state = ?", arrayOf(state.value.toString()),
                null, null, "ts"
            ).use { cursor ->
                while (cursor.moveToNext()) {
                    traces.add(
                        Trace(
                            cursor.getLong(0).toString(),
                            cursor.getLong(1),
                            Trace.State.from(cursor.getInt(2)),
                            cursor.getString(3)
                        )
                    )
                }
            }
            // Empty when no row has the requested state.
            return traces
        }

        fun setState(traces: List<Trace>, state: Trace.State) {
            val db = helper.writableDatabase
            // One transaction: all updates commit together, and if any update throws,
            // endTransaction without setTransactionSuccessful rolls every one back.
            db.beginTransaction()
            try {
                val values = ContentValues().apply { put("state", state.value) }
                // Traces without an _id were never stored and are skipped; an empty list commits
                // no change.
                traces.mapNotNull { it._id }.forEach { id ->
                    db.update(table, values, "_id = ?", arrayOf(id))
                }
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        }
    }

    /**
     * context is kept so that database can tell whether this helper belongs to the current
     * application. onCreate runs only when the file does not exist yet, and creates all four
     * tables at once.
     */
    private class ProximityDatabase(val context: Context) :
        SQLiteOpenHelper(context, "zenvebex_proximity.db", null, 1) {

        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE requests (_id INTEGER PRIMARY KEY AUTOINCREMENT, ts INTEGER NOT NULL, endpoint TEXT, body TEXT)")
            db.execSQL("CREATE TABLE beaconareas (_id INTEGER PRIMARY KEY AUTOINCREMENT, ts INTEGER NOT NULL, area_id TEXT, enter INTEGER)")
            db.execSQL("CREATE TABLE beacon_proximity (_id INTEGER PRIMARY KEY AUTOINCREMENT, ts INTEGER NOT NULL, beacon TEXT, distance REAL)")
            // state and trace are NOT NULL, so add throws for a trace whose text is null.
            db.execSQL("CREATE TABLE traces (_id INTEGER PRIMARY KEY AUTOINCREMENT, ts INTEGER NOT NULL, state INTEGER NOT NULL, trace TEXT NOT NULL)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        }
    }

    /**
     * Seven days is 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms. With now = 1,000,000,000, cleanup
     * deletes the rows whose ts is below 395,200,000.
     */
    private const val RETENTION_MS = 7L * 24 * 60 * 60 * 1000
}
