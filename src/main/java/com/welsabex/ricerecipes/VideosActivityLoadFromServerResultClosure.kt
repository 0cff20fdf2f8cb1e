package com.welsabex.ricerecipes

import kotlinx.coroutines.CoroutineScope
import java.io.IOException
import java.net.URL

// Reads the URL's text as UTF-8; yields null without a URL and Unit when reading fails.
internal class VideosActivityLoadFromServerResultClosure(private val url: URL?) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = try {
        url?.readText()
    } catch (e: IOException) {
        // Unit, unlike null, marks a failed read. Other exception types rethrow from await().
        Unit
    }
}
