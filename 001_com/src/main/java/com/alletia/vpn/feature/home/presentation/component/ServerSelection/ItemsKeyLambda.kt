/*
 * Turns a per-item key function into an index-based one via items[index].
 */
package com.alletia.vpn.feature.home.presentation.component.ServerSelection

internal class ItemsKeyLambda(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
