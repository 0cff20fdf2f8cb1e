package com.welsabex.ricerecipes

import android.view.View

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

// Shows the server response once it is known to carry a "data" field.
internal class VideoPreviewActivityLoadFromServerClosure(
    private val result: Deferred<Any?>,
    private val activity: VideoPreviewActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val text = result.await().toString()
        // A null or failed read turns into "null" or "kotlin.Unit", so nothing is shown and the
        // progress bar stays visible.
        if (text.contains("\"data\"")) {
            activity.jsonProcess(text)
            activity.showResult()
            activity.progressBar.visibility = View.GONE
        }
    }
}
