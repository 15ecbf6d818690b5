/*
 * Owns two SQL tables and mirrors them into two state flows. Each write runs its statements, the
 * multi-step ones inside database.transaction, and reloads afterwards, so when a call returns the
 * flows match the stored rows. The lookups scan the in-memory list and never query. Configs are
 * linked to their subscription only through subscription_id and are grouped in memory when read,
 * which is why delete removes both sides itself.
 */
package com.alletia.shared.feature.vlessSubscription.data

import com.alletia.shared.core.domain.model.vpn.vless.VlessConfig
import com.alletia.shared.feature.vlessSubscription.domain.model.VlessSubscription
import com.alletia.vpn.core.database.AppDatabase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The imported VLESS subscriptions and their configs, in the `vless_subscriptions` and
 * `vless_configs` tables of [AppDatabase]. [subscriptions] lists pinned ones first, then by the
 * stored order; [collapsedIds] holds the collapsed ones. Both are re-read after every change.
 */
class VlessSubscriptionsLocalDataSource(
    private val database: AppDatabase,
) {
    /** A config to store: its name, flag, xray config and the share link it came from. */
    data class NewConfig(
        val remark: String,
        val icon: String?,
        val configJson: String,
        val link: String,
    )

    /**
     * Declaration order matters: init assigns these after creating the tables, and the public
     * flows below wrap them only after that, so moving those flows above init would read
     * unassigned fields.
     */
    private val _subscriptions: MutableStateFlow<List<VlessSubscription>>
    private val _collapsedIds: MutableStateFlow<Set<Long>>

    init {
        /**
         * CREATE TABLE IF NOT EXISTS lets every construction run this; an existing table is left
         * exactly as it is.
         */
        database.execute(
            "CREATE TABLE IF NOT EXISTS vless_subscriptions (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "name TEXT NOT NULL, " +
                "url TEXT NOT NULL, " +
                "position INTEGER NOT NULL, " +
                "pinned INTEGER NOT NULL DEFAULT 0, " +
                "collapsed INTEGER NOT NULL DEFAULT 0, " +
                "updated_at INTEGER NOT NULL)"
        )
        /**
         * last_ping_ms is the only nullable number and starts as NULL for every inserted config.
         */
        database.execute(
            "CREATE TABLE IF NOT EXISTS vless_configs (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "subscription_id INTEGER NOT NULL, " +
                "position INTEGER NOT NULL, " +
                "remark TEXT NOT NULL, " +
                "icon TEXT, " +
                "config_json TEXT NOT NULL, " +
                "link TEXT NOT NULL, " +
                "last_ping_ms INTEGER)"
        )
        /**
         * The first read needs both tables, so it comes after the two CREATE statements.
         */
        _subscriptions = MutableStateFlow(readSubscriptions())
        _collapsedIds = MutableStateFlow(readCollapsedIds())
    }

    val subscriptions: StateFlow<List<VlessSubscription>> = _subscriptions.asStateFlow()
    val collapsedIds: StateFlow<Set<Long>> = _collapsedIds.asStateFlow()

    /**
     * Scans the cached list as of the last reload; the first match wins, so with duplicate URLs
     * the pinned or earlier-positioned subscription is returned.
     */
    fun findByUrl(url: String): VlessSubscription? = _subscriptions.value.firstOrNull { it.url == url }

    fun find(id: Long): VlessSubscription? = _subscriptions.value.firstOrNull { it.id == id }

    /**
     * Flattens the configs of every subscription lazily and stops at the first matching id.
     */
    fun findConfig(configId: Long): VlessConfig? =
        _subscriptions.value.asSequence().flatMap { it.configs }.firstOrNull { it.id == configId }

    /** Stores a new subscription at the end of the list and returns its id. */
    fun add(name: String, url: String, configs: List<NewConfig>, updatedAt: Long): Long {
        val id = database.transaction {
            // One past the highest position, or 0 for an empty table through COALESCE; example:
            // positions 0, 1 and 4 give 5. Reading it inside the transaction keeps it together
            // with the insert.
            val position = database.query("SELECT COALESCE(MAX(position), -1) + 1 FROM vless_subscriptions") {
                it.getLong(1)
            }.first()
            // The value execute returns is used as the new subscription's id, which the configs
            // then reference.
            val newId = database.execute(
                "INSERT INTO vless_subscriptions (name, url, position, updated_at) VALUES (?, ?, ?, ?)",
                name,
                url,
                position,
                updatedAt,
            )
            insertConfigs(newId, configs)
            newId
        }
        // Runs after the transaction has finished, so the flows never show a half-written
        // subscription.
        reload()
        return id
    }

    /** Replaces the configs of subscription [id] with [configs]. */
    fun replaceConfigs(id: Long, configs: List<NewConfig>, updatedAt: Long) {
        database.transaction {
            // Delete and reinsert rather than update: config ids change on every replace, and
            // stored pings are lost because new rows start with a null last_ping_ms.
            database.execute("DELETE FROM vless_configs WHERE subscription_id = ?", id)
            insertConfigs(id, configs)
            database.execute("UPDATE vless_subscriptions SET updated_at = ? WHERE id = ?", updatedAt, id)
        }
        reload()
    }

    /** Stores each config's ping: the latency, or null for a failed ping. */
    fun setPings(pings: Map<Long, Long?>) {
        database.transaction {
            // One UPDATE per entry; an id without a row changes nothing. A null latency is read
            // back as null by the wasNull check in readSubscriptions.
            pings.forEach { (configId, latencyMs) ->
                database.execute("UPDATE vless_configs SET last_ping_ms = ? WHERE id = ?", latencyMs, configId)
            }
        }
        reload()
    }

    fun setCollapsed(id: Long, collapsed: Boolean) {
        // Stored as 1 or 0; readCollapsedIds selects the rows where collapsed = 1.
        database.execute("UPDATE vless_subscriptions SET collapsed = ? WHERE id = ?", if (collapsed) 1 else 0, id)
        reload()
    }

    fun setPinned(id: Long, pinned: Boolean) {
        // Pinned subscriptions sort first on read, whatever their position.
        database.execute("UPDATE vless_subscriptions SET pinned = ? WHERE id = ?", if (pinned) 1 else 0, id)
        reload()
    }

    /** Gives the subscriptions of [orderedIds] the positions of that list. */
    fun reorder(orderedIds: List<Long>) {
        database.transaction {
            // Positions are the list indexes from 0. Ids left out keep their old positions and may
            // tie with new ones, and id then breaks the tie when reading.
            orderedIds.forEachIndexed { position, id ->
                database.execute("UPDATE vless_subscriptions SET position = ? WHERE id = ?", position, id)
            }
        }
        reload()
    }

    fun delete(id: Long) {
        database.transaction {
            // Configs go first and both deletes share one transaction, so no config is left
            // pointing at a removed subscription.
            database.execute("DELETE FROM vless_configs WHERE subscription_id = ?", id)
            database.execute("DELETE FROM vless_subscriptions WHERE id = ?", id)
        }
        reload()
    }

    private fun insertConfigs(subscriptionId: Long, configs: List<NewConfig>) {
        // Each position is the index in this list, so configs read back in the order given.
        configs.forEachIndexed { position, config ->
            database.execute(
                "INSERT INTO vless_configs (subscription_id, position, remark, icon, config_json, link) " +
                    "VALUES (?, ?, ?, ?, ?, ?)",
                subscriptionId,
                position,
                config.remark,
                config.icon,
                config.configJson,
                config.link,
            )
        }
    }

    private fun reload() {
        // subscriptions is published before collapsedIds, so for a moment a collector can see the
        // new list with the old collapsed set.
        _subscriptions.value = readSubscriptions()
        _collapsedIds.value = readCollapsedIds()
    }

    private fun readSubscriptions(): List<VlessSubscription> {
        // All configs come from one query and are grouped by subscription_id in memory instead of
        // one query per subscription; configs whose subscription is gone are read but never
        // attached. wasNull makes a NULL ping null rather than 0.
        val configs = database.query(
            "SELECT id, subscription_id, remark, icon, config_json, last_ping_ms FROM vless_configs " +
                "ORDER BY subscription_id, position, id"
        ) { rs ->
            VlessConfig(
                id = rs.getLong("id"),
                subscriptionId = rs.getLong("subscription_id"),
                remark = rs.getString("remark"),
                icon = rs.getString("icon"),
                configJson = rs.getString("config_json"),
                lastPingMs = rs.getLong("last_ping_ms").takeUnless { rs.wasNull() },
            )
        }.groupBy { it.subscriptionId }
        // Example: unpinned subscriptions at positions 0 and 1 and a pinned one at 5 read as the
        // pinned one, then 0, then 1.
        return database.query(
            "SELECT id, name, url, pinned, updated_at FROM vless_subscriptions ORDER BY pinned DESC, position, id"
        ) { rs ->
            val id = rs.getLong("id")
            // A subscription without config rows gets an empty list.
            VlessSubscription(
                id = id,
                name = rs.getString("name"),
                url = rs.getString("url"),
                configs = configs[id].orEmpty(),
                isPinned = rs.getInt("pinned") != 0,
                updatedAt = rs.getLong("updated_at"),
            )
        }
    }

    /**
     * Reads the only selected column by index 1.
     */
    private fun readCollapsedIds(): Set<Long> =
        database.query("SELECT id FROM vless_subscriptions WHERE collapsed = 1") { it.getLong(1) }.toSet()
}
