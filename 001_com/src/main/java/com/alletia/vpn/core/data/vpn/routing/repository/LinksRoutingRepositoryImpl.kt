/*
 * Mirrors the routing_links table in a StateFlow. The table is created if absent and read once at
 * construction. After every insert or delete the whole table is read again.
 */
package com.alletia.vpn.core.data.vpn.routing.repository

import com.alletia.vpn.core.database.AppDatabase
import com.alletia.vpn.core.domain.vpn.routing.model.LinkRoutingInfo
import com.alletia.vpn.core.domain.vpn.routing.repository.LinksRoutingRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * [LinksRoutingRepository] over the `routing_links` table of [AppDatabase].
 */
class LinksRoutingRepositoryImpl(
    private val database: AppDatabase,
) : LinksRoutingRepository {

    /**
     * Assigned in init only after the table exists, because readAll queries it.
     */
    private val links: MutableStateFlow<List<LinkRoutingInfo>>

    init {
        // domain is UNIQUE, so adding a second link with the same domain makes execute throw, and
        // the list stays as it was.
        database.execute(
            "CREATE TABLE IF NOT EXISTS routing_links (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "url TEXT NOT NULL, " +
                "domain TEXT NOT NULL UNIQUE, " +
                "title TEXT NOT NULL)"
        )
        links = MutableStateFlow(readAll())
    }

    /**
     * Must stay below the init block: initializers run in source order, and links is set only
     * there.
     */
    override val all: StateFlow<List<LinkRoutingInfo>> = links.asStateFlow()

    override fun add(url: String, domain: String, title: String): LinkRoutingInfo {
        val id = database.execute(
            "INSERT INTO routing_links (url, domain, title) VALUES (?, ?, ?)",
            url,
            domain,
            title,
        )
        links.value = readAll()
        // The id is the row id that execute reports for this insert.
        return LinkRoutingInfo(id = id, url = url, domain = domain, title = title)
    }

    override fun remove(link: LinkRoutingInfo) {
        // Only link.id is used. An id that is not in the table deletes nothing, and the list is
        // re-read unchanged.
        database.execute("DELETE FROM routing_links WHERE id = ?", link.id)
        links.value = readAll()
    }

    /**
     * ORDER BY id gives insertion order, since AUTOINCREMENT ids only grow.
     */
    private fun readAll(): List<LinkRoutingInfo> =
        database.query("SELECT id, url, domain, title FROM routing_links ORDER BY id") { rs ->
            LinkRoutingInfo(
                id = rs.getLong("id"),
                url = rs.getString("url"),
                domain = rs.getString("domain"),
                title = rs.getString("title"),
            )
        }
}
