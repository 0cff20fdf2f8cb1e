package com.welsabex.ricerecipes

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

// Coroutine body for `loadFromServer`: awaits the fetched response.
// If the response contains `"data"`, hides the progress bar and either
// processes and shows it (via `showResult()` when extend == 0, otherwise
// `showResult2()`) and stores it in the offline cache when nothing is cached,
// or updates the cached response when it differs.
// Otherwise shows a "connection error" dialog with retry if nothing is cached.
internal class VideosActivityLoadFromServerClosure(
    private val result: Deferred<Any?>,
    private val activity: VideosActivity,
    private val urlArg: String,
    private val extend: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val json = result.await()
        // A null result becomes "null" and a failed read becomes "kotlin.Unit"; neither contains
        // "data", so both go to the error branch.
        var response = "$json"
        if (response.contains("\"data\"")) {
            activity.progressBar.visibility = View.GONE
            val count: Int = activity.db.responseCountOfflinestore(urlArg)
            // A negative count takes neither branch, so nothing is shown or cached.
            if (count <= 0) {
                if (count == 0) {
                    activity.jsonProcess("$json", 0)
                    if (extend == 0) {
                        activity.showResult()
                    } else {
                        activity.showResult2()
                    }
                    // Awaiting the already completed Deferred returns the same value again and
                    // does not fetch a second time.
                    activity.db.addOfflinestore(urlArg, "${result.await()}")
                }
            } else {
                // With a cached copy the screen is not refreshed here; a differing response only
                // overwrites the cache.
                val offlineresult: String = activity.db.getResponseOfflinestore(urlArg)
                if ("${result.await()}" == offlineresult) {
                    // do nothing
                } else {
                    (activity.db.updateResponseOfflinestore(urlArg, "${result.await()}"))
                }
            }
        } else {
            // The error dialog appears only when nothing is cached.
            if (activity.db.responseCountOfflinestore(urlArg) == 0) {
                val builder = AlertDialog.Builder(activity)
                builder.setMessage(activity.getString(R.string.connection_error))
                builder.setPositiveButton(activity.getString(R.string.retry)) { dialog, id ->
                    activity.finish()
                    activity.startActivity(Intent(activity, VideosActivity::class.java))
                }
                builder.show()
            }
        }
    }
}
