/*
 * Draws a translucent black overlay on top of a composable's content while it is hovered or
 * pressed. The factory gives each interaction source its own node. Once attached, the node
 * collects interactions, updates two flags and requests a redraw, and draw reads those flags.
 */
package com.alletia.vpn.ui.util

import androidx.compose.foundation.IndicationNodeFactory
import androidx.compose.foundation.interaction.HoverInteraction
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.node.DelegatableNode
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.node.invalidateDraw

import kotlinx.coroutines.launch

/**
 * Custom indication that shows direct background color on hover/press.
 * - Hover: subtle light background
 * - Press: darker background for clear tap feedback
 */
object HighlightIndication : IndicationNodeFactory {
    override fun create(interactionSource: InteractionSource): DelegatableNode {
        return HighlightIndicationNode(interactionSource)
    }

    /**
     * Identity-based equality lets Compose treat every use of this object as the same indication.
     */
    override fun equals(other: Any?): Boolean = other === HighlightIndication

    override fun hashCode(): Int = System.identityHashCode(this)

    private class HighlightIndicationNode(
        private val interactionSource: InteractionSource
    ) : Modifier.Node(), DrawModifierNode {
        var isHovered = false
        var isPressed = false

        override fun onAttach() {
            // This is the node's own scope, which is cancelled on detach, so collection stops when
            // the node leaves the tree.
            coroutineScope.launch {
                interactionSource.interactions.collect { interaction ->
                    when (interaction) {
                        is HoverInteraction.Enter -> isHovered = true
                        is HoverInteraction.Exit -> isHovered = false
                        is PressInteraction.Press -> isPressed = true
                        is PressInteraction.Release -> isPressed = false
                        is PressInteraction.Cancel -> isPressed = false
                    }
                    // The flags are plain vars rather than snapshot state, so without this call a
                    // change would not be redrawn.
                    invalidateDraw()
                }
            }
        }

        override fun ContentDrawScope.draw() {
            // Content is drawn first so the overlay sits on top of it.
            drawContent()
            // Press is checked before hover, so a hovered and pressed element shows the darker
            // overlay. Alpha 0x40 is about 25% black, against about 12.5% for 0x20.
            if (isPressed) {
                // Darker background when pressed (more contrast)
                drawRect(color = Color(0x40000000))
            } else if (isHovered) {
                // Light background on hover
                drawRect(color = Color(0x20000000))
            }
        }
    }
}
