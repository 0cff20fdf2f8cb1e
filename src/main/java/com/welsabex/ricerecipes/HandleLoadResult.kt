package com.welsabex.ricerecipes

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import kotlinx.coroutines.Deferred

suspend fun MyRecipeDetailActivity.handleLoadResult(result: Deferred<Any?>) {
    if (!result.await().toString().contains("\"data\"")) {
        val alertDialog = AlertDialog.Builder(this@handleLoadResult)
        alertDialog.setMessage(getString(R.string.connection_error))
        val noButton = getString(R.string.retry)
        alertDialog.setPositiveButton(noButton
        ) { _, _ ->
            finish()
            val items = Intent(this@handleLoadResult, MyRecipeDetailActivity::class.java)
            items.putExtra("url", urlString)
            items.putExtra("id", id_2)
            items.putExtra("pageTitle", pageTitle)
            items.putExtra("frompage", frompage)
            startActivity(items)
        }
        alertDialog.show()
    } else {
        progressBar.visibility = View.GONE
        jsonProcess(result.await().toString())
        showResult()
    }
}
