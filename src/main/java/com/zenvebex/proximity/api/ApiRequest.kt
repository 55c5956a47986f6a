package com.zenvebex.proximity.api

interface ApiRequest {
    /**
     * The full URL of the request.
     */
    fun endpoint(): String

    fun method(): Method

    enum class Method {
        GET,
        POST
    }
}
