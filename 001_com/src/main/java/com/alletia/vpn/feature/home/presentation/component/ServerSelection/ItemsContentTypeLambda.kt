/*
 * Adapts a per-item content-type function into an index-based one by looking up items[index].
 */
package com.alletia.vpn.feature.home.presentation.component.ServerSelection

internal class ItemsContentTypeLambda(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
