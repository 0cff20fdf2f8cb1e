package com.welsabex.ricerecipes

import java.io.IOException
import java.net.URL

fun readLoadResponse (impl: URL?): Any? {
    return try {
        impl?.readBytes()?.toString(Charsets.UTF_8)
    } catch (e: IOException) {
        Unit
    }
}
