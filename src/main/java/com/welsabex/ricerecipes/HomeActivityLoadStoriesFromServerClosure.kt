/*
 * Awaits the stories response. Only when its text contains a quoted kitchenstories key does it
 * pass the text to activity.jsonProcess2 and then call showResult2; any other result, including
 * null, is ignored.
 */
package com.welsabex.ricerecipes

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

class HomeActivityLoadStoriesFromServerClosure(private val result: Deferred<Any?>,
                                               private val activity: HomeActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (result.await().toString().contains("\"kitchenstories\"")) {
                activity.jsonProcess2(result.await().toString())
                activity.showResult2()
        }
    }
}
