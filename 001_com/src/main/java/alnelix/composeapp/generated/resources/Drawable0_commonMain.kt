/*
 * Declares a lazily built drawable handle for each image or vector file bundled with the app, and
 * lets callers look them up by name. Each extension property on Res.drawable wraps one
 * DrawableResource whose id is "drawable:" plus the property name, and whose single ResourceItem
 * points at a file under the shared MD prefix. The properties keep no state beyond their lazy
 * delegates, so nothing is built until a property is first read.
 * _collectCommonMainDrawable0Resources reads all 43 properties in turn and copies them into a
 * caller-supplied map keyed by bare name, which forces every delegate to initialize.
 */
package alnelix.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem

private const val MD: String = "composeResources/alnelix.composeapp.generated.resources/"

@delegate:ResourceContentHash(hash = 43573940)
internal val Res.drawable.app_background: DrawableResource by lazy {
      // Built on first read under Kotlin's default synchronized lazy, then returned as the same
      // instance on every later read. The empty qualifier set makes this item the only variant,
      // used for any locale, theme or density. The trailing -1, -1 leave the offset and size
      // unset, so the item refers to the whole file rather than a slice of it.
      DrawableResource("drawable:app_background", setOf(
        ResourceItem(setOf(), "${MD}drawable/app_background.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = 1192290707)
internal val Res.drawable.arrow_downward: DrawableResource by lazy {
      // The id repeats the property name after "drawable:", and this pattern holds for every
      // entry. Renaming a property therefore means changing its id string and its collector key
      // together, or the three will disagree.
      DrawableResource("drawable:arrow_downward", setOf(
        ResourceItem(setOf(), "${MD}drawable/arrow_downward.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = -1484622466)
internal val Res.drawable.arrow_upward: DrawableResource by lazy {
      DrawableResource("drawable:arrow_upward", setOf(
        ResourceItem(setOf(), "${MD}drawable/arrow_upward.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = 865221025)
internal val Res.drawable.billing_star: DrawableResource by lazy {
      DrawableResource("drawable:billing_star", setOf(
        ResourceItem(setOf(), "${MD}drawable/billing_star.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = -1530172180)
internal val Res.drawable.cellular_connection: DrawableResource by lazy {
      // Like most entries, this one points at an .xml file. The raster entries (.png, and .webp
      // for space_bg) use the same ResourceItem shape, so only the extension in the path tells the
      // formats apart here.
      DrawableResource("drawable:cellular_connection", setOf(
        ResourceItem(setOf(), "${MD}drawable/cellular_connection.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = 1737145469)
internal val Res.drawable.check: DrawableResource by lazy {
      DrawableResource("drawable:check", setOf(
        ResourceItem(setOf(), "${MD}drawable/check.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = -678235388)
internal val Res.drawable.chevron_right: DrawableResource by lazy {
      DrawableResource("drawable:chevron_right", setOf(
        ResourceItem(setOf(), "${MD}drawable/chevron_right.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = 379089144)
internal val Res.drawable.compose_multiplatform: DrawableResource by lazy {
      // The property, id and collector key all use the underscore form compose_multiplatform,
      // while the file on disk is compose-multiplatform.xml. This is the one entry whose path does
      // not match its name, so a rename must keep the hyphen in the path.
      DrawableResource("drawable:compose_multiplatform", setOf(
        ResourceItem(setOf(), "${MD}drawable/compose-multiplatform.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = -1018317635)
internal val Res.drawable.crown: DrawableResource by lazy {
      DrawableResource("drawable:crown", setOf(
        ResourceItem(setOf(), "${MD}drawable/crown.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = 1049989177)
internal val Res.drawable.dns: DrawableResource by lazy {
      DrawableResource("drawable:dns", setOf(
        ResourceItem(setOf(), "${MD}drawable/dns.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = 1285109370)
internal val Res.drawable.email: DrawableResource by lazy {
      // One of the .png entries. If the file is replaced with another format, the extension in
      // this path must change with it, because the path is a literal string.
      DrawableResource("drawable:email", setOf(
        ResourceItem(setOf(), "${MD}drawable/email.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = 2087739618)
internal val Res.drawable.folder_spine: DrawableResource by lazy {
      DrawableResource("drawable:folder_spine", setOf(
        ResourceItem(setOf(), "${MD}drawable/folder_spine.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = 818846314)
internal val Res.drawable.ic_back: DrawableResource by lazy {
      DrawableResource("drawable:ic_back", setOf(
        ResourceItem(setOf(), "${MD}drawable/ic_back.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = -2020058424)
internal val Res.drawable.ic_chat: DrawableResource by lazy {
      DrawableResource("drawable:ic_chat", setOf(
        ResourceItem(setOf(), "${MD}drawable/ic_chat.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = 2106861691)
internal val Res.drawable.ic_fluent_dismiss_24_filled: DrawableResource by lazy {
      DrawableResource("drawable:ic_fluent_dismiss_24_filled", setOf(
        ResourceItem(setOf(), "${MD}drawable/ic_fluent_dismiss_24_filled.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = 213209085)
internal val Res.drawable.ic_fluent_maximize_24_filled: DrawableResource by lazy {
      DrawableResource("drawable:ic_fluent_maximize_24_filled", setOf(
        ResourceItem(setOf(), "${MD}drawable/ic_fluent_maximize_24_filled.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = -1230855579)
internal val Res.drawable.ic_fluent_square_multiple_24_regular: DrawableResource by lazy {
      DrawableResource("drawable:ic_fluent_square_multiple_24_regular", setOf(
        ResourceItem(setOf(), "${MD}drawable/ic_fluent_square_multiple_24_regular.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = -1244222450)
internal val Res.drawable.ic_fluent_subtract_24_filled: DrawableResource by lazy {
      DrawableResource("drawable:ic_fluent_subtract_24_filled", setOf(
        ResourceItem(setOf(), "${MD}drawable/ic_fluent_subtract_24_filled.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = -928886096)
internal val Res.drawable.ic_launcher_background: DrawableResource by lazy {
      // This entry and ic_launcher_foreground below are separate resources with separate files.
      // Nothing here links them, so each must be kept in step on its own.
      DrawableResource("drawable:ic_launcher_background", setOf(
        ResourceItem(setOf(), "${MD}drawable/ic_launcher_background.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = 913167983)
internal val Res.drawable.ic_launcher_foreground: DrawableResource by lazy {
      DrawableResource("drawable:ic_launcher_foreground", setOf(
        ResourceItem(setOf(), "${MD}drawable/ic_launcher_foreground.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = 1055648840)
internal val Res.drawable.ic_logs: DrawableResource by lazy {
      DrawableResource("drawable:ic_logs", setOf(
        ResourceItem(setOf(), "${MD}drawable/ic_logs.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = -1849872346)
internal val Res.drawable.ic_scanner: DrawableResource by lazy {
      DrawableResource("drawable:ic_scanner", setOf(
        ResourceItem(setOf(), "${MD}drawable/ic_scanner.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = -1157756577)
internal val Res.drawable.ic_vpn_notification: DrawableResource by lazy {
      DrawableResource("drawable:ic_vpn_notification", setOf(
        ResourceItem(setOf(), "${MD}drawable/ic_vpn_notification.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = -943416928)
internal val Res.drawable.left: DrawableResource by lazy {
      DrawableResource("drawable:left", setOf(
        ResourceItem(setOf(), "${MD}drawable/left.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = 1748329264)
internal val Res.drawable.minus: DrawableResource by lazy {
      DrawableResource("drawable:minus", setOf(
        ResourceItem(setOf(), "${MD}drawable/minus.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = 2013005417)
internal val Res.drawable.out: DrawableResource by lazy {
      DrawableResource("drawable:out", setOf(
        ResourceItem(setOf(), "${MD}drawable/out.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = -1730969257)
internal val Res.drawable.plus: DrawableResource by lazy {
      DrawableResource("drawable:plus", setOf(
        ResourceItem(setOf(), "${MD}drawable/plus.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = -766898510)
internal val Res.drawable.promo: DrawableResource by lazy {
      DrawableResource("drawable:promo", setOf(
        ResourceItem(setOf(), "${MD}drawable/promo.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = -1461232397)
internal val Res.drawable.rounded_close_24: DrawableResource by lazy {
      DrawableResource("drawable:rounded_close_24", setOf(
        ResourceItem(setOf(), "${MD}drawable/rounded_close_24.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = 2029976428)
internal val Res.drawable.rounded_error_24: DrawableResource by lazy {
      DrawableResource("drawable:rounded_error_24", setOf(
        ResourceItem(setOf(), "${MD}drawable/rounded_error_24.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = 334091826)
internal val Res.drawable.search: DrawableResource by lazy {
      DrawableResource("drawable:search", setOf(
        ResourceItem(setOf(), "${MD}drawable/search.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = 1121071978)
internal val Res.drawable.settings: DrawableResource by lazy {
      DrawableResource("drawable:settings", setOf(
        ResourceItem(setOf(), "${MD}drawable/settings.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = -1012125450)
internal val Res.drawable.settings_power: DrawableResource by lazy {
      DrawableResource("drawable:settings_power", setOf(
        ResourceItem(setOf(), "${MD}drawable/settings_power.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = 310889253)
internal val Res.drawable.sirius_logo_icon: DrawableResource by lazy {
      DrawableResource("drawable:sirius_logo_icon", setOf(
        ResourceItem(setOf(), "${MD}drawable/sirius_logo_icon.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = -1218296856)
internal val Res.drawable.sirius_logo_text: DrawableResource by lazy {
      DrawableResource("drawable:sirius_logo_text", setOf(
        ResourceItem(setOf(), "${MD}drawable/sirius_logo_text.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = 1324113557)
internal val Res.drawable.space_bg: DrawableResource by lazy {
      // The only .webp path in the list. Its entry keeps the same empty qualifier set and -1, -1
      // as the rest.
      DrawableResource("drawable:space_bg", setOf(
        ResourceItem(setOf(), "${MD}drawable/space_bg.webp", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = 1481174856)
internal val Res.drawable.sub_banner: DrawableResource by lazy {
      DrawableResource("drawable:sub_banner", setOf(
        ResourceItem(setOf(), "${MD}drawable/sub_banner.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = 435263997)
internal val Res.drawable.telegram: DrawableResource by lazy {
      DrawableResource("drawable:telegram", setOf(
        ResourceItem(setOf(), "${MD}drawable/telegram.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = 1703899512)
internal val Res.drawable.translate: DrawableResource by lazy {
      DrawableResource("drawable:translate", setOf(
        ResourceItem(setOf(), "${MD}drawable/translate.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = 1236475341)
internal val Res.drawable.tray_icon: DrawableResource by lazy {
      DrawableResource("drawable:tray_icon", setOf(
        ResourceItem(setOf(), "${MD}drawable/tray_icon.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = -1570244259)
internal val Res.drawable.user: DrawableResource by lazy {
      DrawableResource("drawable:user", setOf(
        ResourceItem(setOf(), "${MD}drawable/user.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = -2041420945)
internal val Res.drawable.whatsapp: DrawableResource by lazy {
      // Another raster entry. Its string id and collector key are both plain "whatsapp", matching
      // the file's base name.
      DrawableResource("drawable:whatsapp", setOf(
        ResourceItem(setOf(), "${MD}drawable/whatsapp.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = 652990592)
internal val Res.drawable.windows_app_ic: DrawableResource by lazy {
      // Final property declared in this file. Any new drawable added after it also needs a line in
      // the collector below.
      DrawableResource("drawable:windows_app_ic", setOf(
        ResourceItem(setOf(), "${MD}drawable/windows_app_ic.png", -1, -1),
      ))
    }

/**
 * Callers must opt in to InternalResourceApi to use this. It fills the given map rather than
 * returning a new one, so several collectors can write into one shared map. Keys are bare names
 * without the "drawable:" prefix, and put overwrites any value already stored under the same key.
 */
@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  // Reading each Res.drawable property here runs its lazy initializer, so after this call all 43
  // resources exist. Entries are listed in the same alphabetical order as the declarations above.
  // Iteration order depends only on the map type the caller passes in.
  map.put("app_background", Res.drawable.app_background)
  map.put("arrow_downward", Res.drawable.arrow_downward)
  map.put("arrow_upward", Res.drawable.arrow_upward)
  map.put("billing_star", Res.drawable.billing_star)
  map.put("cellular_connection", Res.drawable.cellular_connection)
  map.put("check", Res.drawable.check)
  map.put("chevron_right", Res.drawable.chevron_right)
  // The key stays the underscore name. Lookups by name never see the hyphenated file name used in
  // the path.
  map.put("compose_multiplatform", Res.drawable.compose_multiplatform)
  map.put("crown", Res.drawable.crown)
  map.put("dns", Res.drawable.dns)
  map.put("email", Res.drawable.email)
  map.put("folder_spine", Res.drawable.folder_spine)
  map.put("ic_back", Res.drawable.ic_back)
  map.put("ic_chat", Res.drawable.ic_chat)
  map.put("ic_fluent_dismiss_24_filled", Res.drawable.ic_fluent_dismiss_24_filled)
  map.put("ic_fluent_maximize_24_filled", Res.drawable.ic_fluent_maximize_24_filled)
  // The longest key in the list. Keys are matched exactly, so the full suffix _24_regular is part
  // of the name a caller must pass.
  map.put("ic_fluent_square_multiple_24_regular", Res.drawable.ic_fluent_square_multiple_24_regular)
  map.put("ic_fluent_subtract_24_filled", Res.drawable.ic_fluent_subtract_24_filled)
  map.put("ic_launcher_background", Res.drawable.ic_launcher_background)
  map.put("ic_launcher_foreground", Res.drawable.ic_launcher_foreground)
  map.put("ic_logs", Res.drawable.ic_logs)
  map.put("ic_scanner", Res.drawable.ic_scanner)
  map.put("ic_vpn_notification", Res.drawable.ic_vpn_notification)
  map.put("left", Res.drawable.left)
  map.put("minus", Res.drawable.minus)
  map.put("out", Res.drawable.out)
  map.put("plus", Res.drawable.plus)
  map.put("promo", Res.drawable.promo)
  map.put("rounded_close_24", Res.drawable.rounded_close_24)
  map.put("rounded_error_24", Res.drawable.rounded_error_24)
  map.put("search", Res.drawable.search)
  map.put("settings", Res.drawable.settings)
  map.put("settings_power", Res.drawable.settings_power)
  // The two sirius_logo entries are distinct keys pointing at distinct files. Looking up one never
  // returns the other.
  map.put("sirius_logo_icon", Res.drawable.sirius_logo_icon)
  map.put("sirius_logo_text", Res.drawable.sirius_logo_text)
  map.put("space_bg", Res.drawable.space_bg)
  map.put("sub_banner", Res.drawable.sub_banner)
  map.put("telegram", Res.drawable.telegram)
  map.put("translate", Res.drawable.translate)
  map.put("tray_icon", Res.drawable.tray_icon)
  map.put("user", Res.drawable.user)
  map.put("whatsapp", Res.drawable.whatsapp)
  // Last entry. A drawable declared above but left out of this list still works through its
  // property, but it cannot be found by name through this map.
  map.put("windows_app_ic", Res.drawable.windows_app_ic)
}
