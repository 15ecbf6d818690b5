package com.alletia.vpn.ui.component.home.content.serverSelection

// Resolves the content type of the item at the given index.
class ServerSelectionItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Same indexing as the key lookup: an out-of-range index throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
