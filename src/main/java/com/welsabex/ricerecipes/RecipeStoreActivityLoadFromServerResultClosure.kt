/*
 * Downloads the whole body at url as a UTF-8 string. A null url yields null and an IOException
 * yields Unit, so callers receive Any?.
 */
package com.welsabex.ricerecipes

import java.io.IOException
import java.net.URL
import kotlinx.coroutines.CoroutineScope

internal class RecipeStoreActivityLoadFromServerResultClosure(
    private val url: URL?
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return try {
            url?.readBytes()?.toString(Charsets.UTF_8)

        } catch (e: IOException) {
            // A failed download yields Unit
            Unit
        }
    }

}
