/*
 * Lists the two reasons an added routing link is refused, each with its resource key.
 */
package com.alletia.shared.feature.routing.domain.model

/**
 * Why a routing link was refused. [message] is the string-resource key the links screen maps to
 * its localized text.
 */
enum class LinkRoutingError(val message: String) {
    InvalidUrl("invalid_url"),
    LinkAlreadyExist("link_already_added"),
}
