/*
 * Waits for a deferred server response, hides the comments screen's progress bar, then either
 * shows an error toast or parses the text and displays the results.
 */
package com.welsabex.ricerecipes

import android.view.View
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

class CommentsActivityLoadFromServerClosure(
    private val results: Deferred<Any?>,
    private val activity: CommentsActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val response = results.await()

        // Any response whose text lacks the quoted "data" key counts as failure, including null
        // and Unit.
        if (!response.toString().contains("\"data\"")) {
            activity.progressBar.visibility = View.GONE
            Toast.makeText(activity, activity.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
        } else {
            activity.progressBar.visibility = View.GONE
            // Awaiting again returns the same completed value, without re-running the request.
            activity.jsonProcess(results.await().toString())
            activity.showResult()
        }
    }
}
