package com.welsabex.ricerecipes

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

// Coroutine body for `loadRecommendsFromServer`: awaits the fetched response.
// If the response contains `"data"`, hides the progress bar and either
// processes the response (no cached entry) or updates the cache;
// otherwise shows a "connection error" dialog with retry.
internal class VideosActivityLoadRecommendsFromServerClosure(
    private val result: Deferred<Any?>,
    private val activity: VideosActivity,
    private val urlArg: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val json = result.await()
        // A null or failed result stringifies without "data" and falls to the error branch.
        var response = "$json"
        if (response.contains("\"data\"")) {
            activity.progressBar.visibility = View.GONE
            val count: Int = activity.db.responseCountOfflinestore(urlArg)
            // A negative count neither processes nor caches the response.
            if (count <= 0) {
                if (count == 0) {
                    // If there is no cached entry
                    activity.jsonProcess("$json", 1)
                    // Add URL response to cache
                    activity.db.addOfflinestore(urlArg, "${result.await()}")
                }
            } else {
                // If there is a cached URL response then update
                val offlineresult: String = activity.db.getResponseOfflinestore(urlArg)
                // This is a plain string comparison. Re-awaiting the finished Deferred yields the
                // same value without refetching.
                if ("${result.await()}" == offlineresult) {
                    // do nothing
                } else {
                    activity.db.updateResponseOfflinestore(urlArg, "${result.await()}")
                }
            }
        } else {
            // Retry is offered only when no cached copy exists. Otherwise the failure passes
            // silently.
            if (activity.db.responseCountOfflinestore(urlArg) == 0) {
                val builder = AlertDialog.Builder(activity)
                builder.setMessage(activity.getString(R.string.connection_error))
                builder.setPositiveButton(activity.getString(R.string.retry)) { dialog, id ->
                    activity.finish()
                    // Retry finishes this activity and starts a fresh VideosActivity.
                    activity.startActivity(Intent(activity, VideosActivity::class.java))
                }
                builder.show()
            }
        }
    }
}
