/*
 * Waits for a recipe load and checks its text for a quoted "data" key. If the key is missing, a
 * dialog offers a retry that restarts this screen with the same url, id, pageTitle and frompage
 * extras. If it is present, the spinner is hidden and the text is parsed and shown.
 */
package com.welsabex.ricerecipes

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import kotlinx.coroutines.Deferred

suspend fun MyRecipeDetailActivity.handleLoadResult(result: Deferred<Any?>) {
    // A null or Unit result has no such key, so failed reads lead to the retry dialog.
    if (!result.await().toString().contains("\"data\"")) {
        val alertDialog = AlertDialog.Builder(this@handleLoadResult)
        alertDialog.setMessage(getString(R.string.connection_error))
        val retryButton = getString(R.string.retry)
        alertDialog.setPositiveButton(retryButton
        ) { _, _ ->
            finish()
            val intent = Intent(this@handleLoadResult, MyRecipeDetailActivity::class.java)
            intent.putExtra("url", urlString)
            intent.putExtra("id", recipeId)
            intent.putExtra("pageTitle", pageTitle)
            intent.putExtra("frompage", frompage)
            startActivity(intent)
        }
        alertDialog.show()
    } else {
        progressBar.visibility = View.GONE
        // A second await on a completed Deferred returns the same value without repeating the
        // request.
        jsonProcess(result.await().toString())
        showResult()
    }
}
