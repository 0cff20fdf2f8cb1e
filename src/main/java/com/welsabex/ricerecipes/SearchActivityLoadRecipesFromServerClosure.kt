/*
 * Awaits the downloaded recipe text and syncs it with the activity's offline store, keyed by the
 * request URL. A response containing "data" counts as success. With no cached entry it is parsed,
 * shown and stored, and with one only the stored text is replaced when it differs.
 */
package com.welsabex.ricerecipes

import android.view.View
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

internal class SearchActivityLoadRecipesFromServerClosure(
    private val result: Deferred<Any?>,
    private val activity: SearchActivity,
    private val urlarg: String,
    private val extend: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {

        // A failed read yields Unit, whose text lacks "data", so it takes the error branch.
        val recipesresult = result.await()
        if (recipesresult.toString().contains("\"data\"")){
            activity.progressBar.visibility = View.GONE

            val count = activity.db.responseCountOfflinestore(urlarg)

            if (count > 0) {
                val offlineresult = activity.db.getResponseOfflinestore(urlarg)
                // Only the cache changes here, and the shown list is not refreshed.
                if (recipesresult.toString() != offlineresult) {
                    activity.db.updateResponseOfflinestore(urlarg, result.await().toString())
                }
            }

            else if(count == 0) {
                activity.jsonProcessRecipes(result.await().toString())

                if(extend==0) activity.showResult() else activity.showResult2()
                activity.db.addOfflinestore(urlarg, result.await().toString())
            }
        }
        else{
            // The error is shown only when no cached copy exists.
            if (activity.db.responseCountOfflinestore(urlarg) == 0) Toast.makeText(activity, activity.getString(R.string.connection_error), Toast.LENGTH_SHORT).show()
        }

    }
}
