/*
 * Reacts to a delete request's text. A response containing "deleted" hides the spinner, shows a
 * toast, closes this screen and opens the recipe grid. Anything else only shows an error toast.
 */
package com.welsabex.ricerecipes

import android.content.Intent
import android.view.View
import android.widget.Toast
import kotlinx.coroutines.Deferred

suspend fun MyRecipeDetailActivity.handleDeleteResult(result: Deferred<Any?>) {
    // A null or Unit result becomes text without "deleted", so it takes the error branch.
    if (result.await().toString().contains("deleted")) {
        progressBar.visibility = View.GONE
        Toast.makeText(this@handleDeleteResult, getString(R.string.recipe_deleted), Toast.LENGTH_SHORT).show()
        finish()
        val intent = Intent(this@handleDeleteResult, MyRecipesGridActivity::class.java)
        startActivity(intent)
    } else {
        Toast.makeText(this@handleDeleteResult, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
    }
}
