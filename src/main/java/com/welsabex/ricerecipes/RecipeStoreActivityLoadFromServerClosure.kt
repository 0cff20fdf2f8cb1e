/*
 * Handles the outcome of a recipe download. A body without the "vegetables" key counts as a
 * failure. A good body either refreshes the offline cache for this URL or, on first load, is
 * parsed, shown and cached.
 */
package com.welsabex.ricerecipes

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

internal class RecipeStoreActivityLoadFromServerClosure(
    private val result: Deferred<Any?>,
    private val activity: RecipeStoreActivity,
    private val urlString: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A failed download arrives as Unit or null, whose toString() text ("kotlin.Unit" or
        // "null") never contains the key, so it lands here.
        if (!result.await().toString().contains("\"vegetables\"")) {
            // The retry dialog appears only when nothing is cached for this URL; retry finishes
            // this activity and starts a new RecipeStoreActivity.
            if (activity.db.responseCountOfflinestore(urlString) == 0) {
                val alertDialog = AlertDialog.Builder(activity)
                alertDialog.setMessage(activity.getString(R.string.connection_error))
                alertDialog.setPositiveButton(activity.getString(R.string.retry)) { _, _ ->
                    activity.finish()
                    activity.startActivity(Intent(activity, RecipeStoreActivity::class.java))
                }
                alertDialog.show()
            }
            return
        } else {
            activity.progressBar.visibility = View.GONE
        }
        // A cached response is refreshed when it changed; otherwise the fresh one is shown and stored
        val responseCount = activity.db.responseCountOfflinestore(urlString)
        when {
            responseCount > 0 -> {
                // An identical cached copy needs no write, so the method ends without touching the
                // database.
                if (result.await().toString() == activity.db.getResponseOfflinestore(urlString)) {
                    return
                }
                activity.db.updateResponseOfflinestore(urlString, result.await().toString())
            }
            responseCount == 0 -> {
                activity.jsonProcess(result.await().toString())
                activity.showResult()
                activity.db.addOfflinestore(urlString, result.await().toString())
            }
        }
    }
}
