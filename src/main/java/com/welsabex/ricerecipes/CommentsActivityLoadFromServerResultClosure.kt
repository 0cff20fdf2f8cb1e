package com.welsabex.ricerecipes

import kotlinx.coroutines.CoroutineScope
import java.io.IOException
import java.net.URL

// Downloads the response as UTF-8 text; yields Unit on an I/O error.
class CommentsActivityLoadFromServerResultClosure(
    private val url: URL?
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        try {
            // A null URL yields null, while an I/O failure yields Unit. readBytes() blocks the
            // calling thread.
            if (url != null) {
                return url.readBytes().toString(Charsets.UTF_8)
            }
        } catch (e: IOException) {
            return Unit
        }
        return null
    }
}
