/*
 * Declares the app's generated Compose resources. The Res object groups accessors by kind, the
 * emoji font points at one TTF under the resource prefix, and allStringResources fills its map
 * once, on first use, through the generated string collector.
 */
@file:OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)

package alnelix.composeapp.generated.resources

import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

/**
 * Prefix of every resource path; the font's path is this plus font/notoColorEmoji.ttf.
 */
private const val MD: String = "composeResources/alnelix.composeapp.generated.resources/"

/**
 * Entry point of the app's Compose resources, in the form the Compose resources plugin generates:
 * accessors are extension properties on the nested objects (drawables in Drawable0_commonMain.kt,
 * strings in String0_commonMain.kt, made by tools/gen_resources.py).
 */
internal object Res {
    object drawable

    object string

    object font
}

internal val Res.font.notoColorEmoji: FontResource by lazy {
    FontResource("font:notoColorEmoji", setOf(
        ResourceItem(setOf(), "${MD}font/notoColorEmoji.ttf", -1, -1),
    ))
}

/** Every string resource keyed by its bare key, for lookups of a key known only at run time. */
internal val Res.allStringResources: Map<String, StringResource> by lazy {
    val map = mutableMapOf<String, StringResource>()
    _collectCommonMainString0Resources(map)
    map
}
