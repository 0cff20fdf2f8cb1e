/*
 * Handles the awaited server response for HomeActivity. A body containing a quoted data key
 * reveals the content layout and is checked against the copy cached in db under urlString. A
 * failed load shows a retry dialog only when no cached copy exists. The retry button and the
 * new-content Snackbar action both restart HomeActivity by finishing it and starting a fresh
 * instance.
 */
package com.welsabex.ricerecipes

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

class HomeActivityLoadFromServerClosure(private val result: Deferred<Any?>,
                                   private val activity: HomeActivity,
                                   private val urlString: String,
                                   private val parentLayout: View) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = with(activity) {
        // Any result whose text lacks the quoted data key, including a null result, is treated as
        // a failure.
        if (result.await().toString().contains("\"data\"")) {
            progressBar.visibility = View.GONE
            containerLinearlayout.visibility = View.VISIBLE
            val count = db.responseCountOfflinestore(urlString)
            if (count > 0) {
                val response_offline = db.getResponseOfflinestore(urlString)
                // When a cached copy exists, the UI is not rebuilt here. A response that differs
                // from it only replaces the cache and offers a refresh.
                if (result.await().toString() != response_offline) {
                    db.updateResponseOfflinestore(urlString, result.await().toString())
                    val snackbar = Snackbar.make(parentLayout, getString(R.string.new_content),
                                            Snackbar.LENGTH_SHORT).setAction(
                                            getString(R.string.refresh)) {
                                            finish()
                                            startActivity(Intent(this, HomeActivity::class.java))}
                    snackbar.show()
                }
                return
            }
            // On a first load, the response is parsed and shown before it is cached.
            if (count == 0) {
                jsonProcess(result.await().toString())
                showResult()
                db.addOfflinestore(urlString, result.await().toString())
            }
        } else {
            if (db.responseCountOfflinestore(urlString) == 0) {
                val builder = AlertDialog.Builder(this)
                builder.setMessage(this.getString(R.string.connection_error))
                builder.setPositiveButton(getString(R.string.retry)) { _,
                                                                       _ ->
                    finish()
                    startActivity(Intent(this, HomeActivity::class.java))
                }
                builder.show()
            }
        }
    }
}
