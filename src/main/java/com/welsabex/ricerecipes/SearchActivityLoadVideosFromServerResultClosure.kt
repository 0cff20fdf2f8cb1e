package com.welsabex.ricerecipes

import java.io.IOException
import java.net.URL

import kotlinx.coroutines.CoroutineScope

// Reads the response body; a failed read yields Unit.
internal class SearchActivityLoadVideosFromServerResultClosure(private val url: URL?) : suspend (CoroutineScope) -> Any? {

    /**
     * A null URL yields null and an IOException yields Unit; neither is a String.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? = try {
        url?.readText()
    } catch (e: IOException) {
        Unit
    }
}
