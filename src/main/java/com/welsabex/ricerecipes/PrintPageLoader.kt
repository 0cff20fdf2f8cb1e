/*
 * Builds a printable HTML page for a recipe, loads it into a WebView and then keeps that WebView
 * in mWebView. The recipe image is fetched synchronously through Glide first. HTML assembly and
 * loading then run in a coroutine on the main dispatcher. Text is HTML-escaped, and the image is
 * embedded inline as base64 only on Android Q and above.
 */
package com.welsabex.ricerecipes

import android.graphics.Bitmap
import android.os.Build
import android.text.TextUtils
import android.util.Base64
import android.webkit.WebView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun DetailActivity.loadPrintPage(
    scope: CoroutineScope,
    webView: WebView,
    imageurl: String,
    ingredientsDataList: ArrayList<String>,
    directionsDataList: ArrayList<String>,
    recipename: String
) {
    // get blocks the calling thread until Glide delivers the bitmap, using or filling its disk
    // cache.
    val imgfin = Glide.with(webView).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL)
        .load(imageurl).submit().get()
    scope.launch(Dispatchers.Main) {
        var imgstr = ""
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                val os = ByteArrayOutputStream()
                imgfin?.compress(Bitmap.CompressFormat.JPEG, 90, os)
                imgstr = "data:image/png;base64," + Base64.encodeToString(os.toByteArray(), Base64.DEFAULT)
                imgstr = "<style>\n" +
                        "img {\n" +
                        "  max-width: 100%;\n" +
                        "  height: auto;\n" +
                        "}\n" +
                        "</style>" +
                        "<img src=\"$imgstr\" width=\"300\"><br><br>"
            } catch (e: Exception) {
            }
        }
        var ingredients = ""
        for (i in ingredientsDataList.indices) {
            // Each entry is escaped and followed by two breaks; for example, Salt & pepper becomes
            // Salt &amp; pepper<br><br>.
            ingredients = ingredients + TextUtils.htmlEncode(ingredientsDataList[i])+"<br><br>"
        }
        var directions = ""
        for (i in directionsDataList.indices) {
            directions = directions + TextUtils.htmlEncode(directionsDataList[i])+"<br><br>"
        }
        val recipenameHtml = TextUtils.htmlEncode(recipename)

        val dataprint = """
            <html><body>
            <center>
            <h2><u>
            $recipenameHtml
            </u>
            </h2>
            <br>
            $imgstr
            <h3>
            INGREDIENTS REQUIRED
            </h3>
            </center>
            $ingredients
            <br>
            <h3><center>
            DIRECTIONS TO PREPARE
            </h3></center>
            $directions
            </body></html>
            """.trimIndent()
        webView.loadDataWithBaseURL(null,dataprint, "text/HTML", "UTF-8", null)
        // Assigned only after loading starts, so mWebView refers to a WebView already given the
        // print page.
        mWebView = webView

    }
}
