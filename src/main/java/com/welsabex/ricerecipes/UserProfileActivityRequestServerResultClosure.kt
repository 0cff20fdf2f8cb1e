/*
 * Suspending callback that reads the whole URL body as UTF-8 text, returning null for a null url
 * and Unit on IOException.
 */
package com.welsabex.ricerecipes

import kotlinx.coroutines.CoroutineScope
import java.io.IOException
import java.net.URL

internal class UserProfileActivityRequestServerResultClosure(
    private val url: URL?
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = try {
        url?.readBytes()?.let { String(it, Charsets.UTF_8) }
    } catch (e: IOException) {
        Unit
    }
}
