package com.alletia.vpn.ui.component.home.content.serverSelection

// Resolves the key of the item at the given index.
class ServerSelectionItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * The key function receives the item itself; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
