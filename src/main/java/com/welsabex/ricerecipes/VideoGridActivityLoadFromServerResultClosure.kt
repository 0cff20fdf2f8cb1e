package com.welsabex.ricerecipes

import java.io.IOException
import java.net.URL

import kotlinx.coroutines.CoroutineScope

// Reads the whole response body; a failed read yields Unit instead of text.
internal class VideoGridActivityLoadFromServerResultClosure(
    private val url: URL?
) : suspend (CoroutineScope) -> Any? {

    /**
     * A null url gives null; only IOException is caught, other failures still propagate.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? =
        try { url?.readText() } catch (_: IOException) { Unit }
}
