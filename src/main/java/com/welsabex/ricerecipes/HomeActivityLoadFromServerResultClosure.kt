/*
 * Downloads the whole body at url as a UTF-8 String for callers that await it. A null url returns
 * null, and an IOException is handled in the catch block.
 */
package com.welsabex.ricerecipes

import java.io.IOException
import java.net.URL
import kotlinx.coroutines.CoroutineScope

class HomeActivityLoadFromServerResultClosure(private val url: URL?) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return try {
            String((url ?: return null).readBytes())
        } catch (exception: IOException) {
            // a failed read yields Unit
        }
    }
}
