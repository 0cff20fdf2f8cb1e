/*
 * Returns the URL's body as UTF-8 text, null for no URL, and Unit on I/O failure.
 */
package com.welsabex.ricerecipes

import java.io.IOException
import java.net.URL

fun readLoadResponse (url: URL?): Any? {
    return try {
        url?.readBytes()?.toString(Charsets.UTF_8)
    } catch (e: IOException) {
        Unit
    }
}
