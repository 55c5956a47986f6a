@file:JvmName("Urls")

package com.zenvebex.proximity.util

import java.net.URL

/**
 * With the system property beldarix.api set, a URL goes to that base, keeping path and query.
 */
internal fun resolveUrl(url: String): String {
    val base = System.getProperty("beldarix.api")?.trimEnd('/')
    if (base.isNullOrEmpty()) {
        return url
    }
    val original = URL(url)
    val query = original.query?.let { "?$it" } ?: ""
    return base + original.path + query
}
