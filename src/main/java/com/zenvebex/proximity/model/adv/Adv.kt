package com.zenvebex.proximity.model.adv

import kotlinx.serialization.Serializable

/**
 * An advert the server picks for a place: the notification's texts, what a tap opens and its actions.
 */
@Serializable
data class Adv(
    val title: String = "",
    val message: String? = null,
    val content: Content? = null,
    val actions: List<Action> = emptyList(),
    val attachment: Attachment? = null,
    val ruleId: String? = null
) {
    /**
     * What to open: type "url" opens [value] in the browser, anything else opens the app.
     */
    @Serializable
    data class Content(val type: String = "", val value: String = "")

    @Serializable
    data class Action(val text: String = "", val content: Content? = null)

    @Serializable
    data class Attachment(val type: String? = null, val source: String = "")
}
