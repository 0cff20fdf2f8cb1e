/*
 * Awaits the upload result and hides DetailActivity's progress bar. It toasts success only when
 * the result's text contains "success"; a null result reads as "null" and counts as failure.
 */
package com.welsabex.ricerecipes

import android.view.View
import android.widget.Toast
import kotlinx.coroutines.Deferred

suspend fun uploadImageInfoToServerDisplay(result: Deferred<Any?>, activity: DetailActivity) {
    val uploadresult = result.await()
    activity.progressBar.visibility = View.GONE
    val message = if (uploadresult.toString().contains("success")) R.string.photo_uploaded else R.string.something_went_wrong
    Toast.makeText(activity, activity.getString(message), Toast.LENGTH_SHORT).show()
}
