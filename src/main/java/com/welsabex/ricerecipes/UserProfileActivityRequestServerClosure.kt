/*
 * Suspending callback that waits for the deferred server result, discards its value, and only then
 * starts deleteFilesInPath on the activity.
 */
package com.welsabex.ricerecipes

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

internal class UserProfileActivityRequestServerClosure(
    private val result: Deferred<Any?>,
    private val activity: UserProfileActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        result.await()
        activity.deleteFilesInPath()
    }
}
