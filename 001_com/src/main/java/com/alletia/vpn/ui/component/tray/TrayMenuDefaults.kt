package com.alletia.vpn.ui.component.tray

import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp

/**
 * Геометрия menubar-попапа. Окно больше самого «чёрного пузыря» ровно на
 * [ShadowPadding] с каждой стороны.
 */
object TrayMenuDefaults {
    val Width = 220.dp
    val ItemHeight = 40.dp
    val ContentPadding = 6.dp
    val ItemCornerRadius = 10.dp

    /** Радиус скругления «чёрного пузыря». */
    val CornerRadius = 14.dp

    /** Поле вокруг пузыря под тень. */
    val ShadowPadding = 12.dp

    val ShadowElevation = 12.dp

    /**
     * Three items give 244 x 156 dp: 220 + 2*12 wide, 3*40 + 2*6 + 2*12 high. Zero items still
     * give 36 dp.
     */
    fun windowSize(itemCount: Int): DpSize {
        val w = Width + ShadowPadding * 2
        val h = ItemHeight * itemCount + ContentPadding * 2 + ShadowPadding * 2
        return DpSize(w, h)
    }
}
