/*
 * Runs for GridActivity once a download started elsewhere completes. It awaits the deferred body
 * and then checks the offline cache for urlarg. A body containing "data" is parsed, drawn and
 * cached when nothing is cached yet; otherwise only the cached copy is updated when it differs. A
 * failed body with no cached copy brings up a retry dialog, and with a cached copy it is ignored.
 */
package com.welsabex.ricerecipes

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

internal class GridActivityLoadFromServerClosure(
    private val result: Deferred<Any?>,
    private val activity: GridActivity,
    private val urlarg: String,
    private val extend: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) = with(activity) {
        val gridresult = result.await().toString()
        if (gridresult.contains("\"data\"")) {
            progressBar.visibility = View.GONE
            val count = db.responseCountOfflinestore(urlarg)
            if (count > 0) {
                if (gridresult != db.getResponseOfflinestore(urlarg)) db.updateResponseOfflinestore(urlarg, gridresult)
            } else if (count == 0) {
                jsonProcess(gridresult)
                // An extend of 0 selects showResult, and any other value selects showResult2.
                if (extend == 0) showResult() else showResult2()
                db.addOfflinestore(urlarg, gridresult)
            }
        } else if (db.responseCountOfflinestore(urlarg) == 0) {
            val builder = AlertDialog.Builder(this)
            builder.setMessage(getString(R.string.connection_error))
            builder.setPositiveButton(getString(R.string.retry)) { _, _ ->
                finish()
                val intent = Intent(this, GridActivity::class.java)
                intent.putExtra("url", urlRealString)
                intent.putExtra("pageTitle", pageTitle)
                intent.putExtra("sortable", sortable)
                intent.putExtra("paging", paging)
                startActivity(intent)
            }
            builder.show()
        }
    }
}
