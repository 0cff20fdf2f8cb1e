/*
 * Handles a fetched server response inside DetailActivity by comparing it with the offline store
 * entry for the same URL key. A response containing a data field either refreshes the stored copy
 * or, when none exists, is parsed, shown and saved. Any other response shows a retry dialog only
 * if nothing is cached for that URL.
 */
package com.welsabex.ricerecipes

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import java.net.URL
import kotlinx.coroutines.Deferred

suspend fun DetailActivity.handleServerResponse(result: Deferred<Any?>, urlarg: String, url: URL?) {
    // Null and failure results become text without a data field, so they take the else branch.
    var resp = result.await().toString()

    // A usable response contains a "data" field
    if (resp.contains("\"data\"")) {
        progressBar.visibility = View.GONE
        val checkres = db.responseCountOfflinestore(urlarg)
        if (checkres > 0) {
            val respdb = db.getResponseOfflinestore(urlarg)
            val stringResult: String = result.await().toString()
            // Only a changed response overwrites the stored copy, and nothing is re-rendered here.
            if(stringResult==respdb)

            {
                //do nothing

            }else
                db.updateResponseOfflinestore(urlarg,result.await().toString())

        } else if (checkres == 0) {
            jsonProcess(result.await().toString())
            showResult()
            db.addOfflinestore(urlarg,result.await().toString())

        }
    } else {

        val checkres = db.responseCountOfflinestore(urlarg)
        if(checkres==0) {
            val dialogBuilder = AlertDialog.Builder(this)
            dialogBuilder.setMessage(getString(R.string.connection_error))
            // Retry closes this screen and restarts it with the same extras, which repeats the
            // request.
            dialogBuilder.setPositiveButton(getString(R.string.retry)) { dialog, whichButton -> //on click listener
                finish()

                val intent = Intent(this, DetailActivity::class.java)
                intent.putExtra("url", urlarg)
                intent.putExtra("id", recipeId)
                intent.putExtra("pageTitle", pageTitle)
                intent.putExtra("lang", lang)
                startActivity(intent)
            }

            val b = dialogBuilder.create()
            b.show()

        }

    }
}
