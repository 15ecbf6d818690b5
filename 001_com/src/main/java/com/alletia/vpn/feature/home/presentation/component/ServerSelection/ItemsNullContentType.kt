/*
 * Content-type function that ignores its item and always returns null.
 */
package com.alletia.vpn.feature.home.presentation.component.ServerSelection

internal object ItemsNullContentType : (Any) -> Any? {
    override fun invoke(item: Any) = null
}
