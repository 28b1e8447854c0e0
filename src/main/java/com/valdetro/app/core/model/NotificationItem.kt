package com.valdetro.app.core.model

import kotlinx.serialization.Serializable

/**
 * A null readAt means the notification is still unread.
 */
@Serializable
data class NotificationItem(
    val id: String,
    val type: String,
    val title: String,
    val body: String,
    val readAt: String? = null,
    val createdAt: String,
)
