/*
 * Suspends until the given deferred server result completes, discarding its value.
 */
package com.welsabex.ricerecipes

import kotlinx.coroutines.Deferred

private suspend fun awaitServerResult(result:Deferred<Any?>) {
    result.await()
}
