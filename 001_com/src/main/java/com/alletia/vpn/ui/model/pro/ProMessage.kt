/*
 * Three enum constants for how a purchase ended: activated, cancelled or failed.
 */
package com.alletia.vpn.ui.model.pro

enum class ProMessage {
    PurchaseActivated,
    PurchaseCancelled,
    PurchaseFailed
}
