/*
 * Wraps one JDBC connection to a SQLite file. All public methods lock the instance. transaction
 * holds that lock while its block calls the same methods, which works because the lock is
 * re-entrant.
 */
package com.alletia.vpn.core.database

import java.io.File
import java.sql.Connection
import java.sql.DriverManager
import java.sql.PreparedStatement
import java.sql.ResultSet

/**
 * The app's SQLite store: a key/value table for settings, and tables that each data source
 * creates for its own rows. Every statement takes its values as parameters.
 */
class AppDatabase(file: File) {
    private val connection: Connection

    init {
        // Creates missing parent folders so that SQLite can create the file.
        file.parentFile?.mkdirs()
        connection = DriverManager.getConnection("jdbc:sqlite:${file.absolutePath}")
        execute("CREATE TABLE IF NOT EXISTS settings (key TEXT PRIMARY KEY, value TEXT NOT NULL)")
    }

    @Synchronized
    fun getSetting(key: String): String? =
        query("SELECT value FROM settings WHERE key = ?", key) { it.getString(1) }.firstOrNull()

    @Synchronized
    fun putSetting(key: String, value: String) {
        // Replaces any row with the same key, so a put acts as insert-or-update.
        execute("INSERT OR REPLACE INTO settings (key, value) VALUES (?, ?)", key, value)
    }

    @Synchronized
    fun removeSetting(key: String) {
        execute("DELETE FROM settings WHERE key = ?", key)
    }

    /** Runs an INSERT/UPDATE/DELETE/DDL statement; returns the generated row id of an insert. */
    @Synchronized
    fun execute(sql: String, vararg args: Any?): Long =
        connection.prepareStatement(sql).use { st ->
            bind(st, args)
            st.executeUpdate()
            // Asks the connection for last_insert_rowid() after every statement. After a statement
            // that inserts nothing, this reports the last earlier insert on this connection, or 0
            // if there was none.
            connection.createStatement().use { s ->
                s.executeQuery("SELECT last_insert_rowid()").use { rs -> if (rs.next()) rs.getLong(1) else 0L }
            }
        }

    @Synchronized
    fun <T> query(sql: String, vararg args: Any?, map: (ResultSet) -> T): List<T> =
        connection.prepareStatement(sql).use { st ->
            bind(st, args)
            st.executeQuery().use { rs ->
                buildList { while (rs.next()) add(map(rs)) }
            }
        }

    /** Runs [block] in one transaction. */
    @Synchronized
    fun <T> transaction(block: () -> T): T {
        // Turning autocommit off groups the block's statements into one transaction until commit
        // or rollback.
        connection.autoCommit = false
        try {
            return block().also { connection.commit() }
        } catch (e: Throwable) {
            // Any throwable, including an Error, rolls back before it is rethrown.
            connection.rollback()
            throw e
        } finally {
            connection.autoCommit = true
        }
    }

    private fun bind(st: PreparedStatement, args: Array<out Any?>) {
        // JDBC parameters start at 1, so args[0] binds to the first '?'.
        args.forEachIndexed { i, v -> st.setObject(i + 1, v) }
    }
}
