/*
 * Reads a URL's whole text while suspending: null for a null URL, Unit on IOException.
 */
package com.welsabex.ricerecipes

import java.io.IOException
import java.net.URL

private suspend fun loadServerResponse(url:URL?): Any? {
    var result: Any? = null
    try {
        result = url?.readText()
    } catch (exception: IOException) {
        // Unit marks a failed read
        result = Unit
    }

    return result
}
