package com.alletia.vpn.ui.component.home.content.serverSelection

// Content type used when the list items declare none.
object ServerSelectionNullContentType : (Any?) -> Nothing? {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
