/*
 * Suspends until the deferred request completes; a failure stored in it is rethrown here.
 */
package com.welsabex.ricerecipes

import kotlinx.coroutines.Deferred

suspend fun awaitRequest(result: Deferred<Any?>) {
    result.await()
}
