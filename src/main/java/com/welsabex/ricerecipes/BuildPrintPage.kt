/*
 * Builds a printable HTML page from a recipe's name, photo, ingredients and directions, then loads
 * it into the given WebView. All recipe text is HTML-escaped, and each list item is followed by
 * two line breaks. On API 29 or later, the photo is JPEG-compressed and inlined as a base64 data
 * URI, so the page needs no further fetch. The WebView is then stored on the activity.
 */
package com.welsabex.ricerecipes

import android.graphics.Bitmap
import android.os.Build
import android.text.TextUtils
import android.util.Base64
import android.webkit.WebView
import java.io.ByteArrayOutputStream

fun buildPrintPage(bm: Bitmap?, ingredientsDataList: ArrayList<String>, directionsDataList: ArrayList<String>, recipename: String, webView: WebView?, mContext: MyRecipeDetailActivity) {
    var directions = ""
    var ingredients = ""
    var imageencoded = ""
    // Below API 29 no image markup is added, and imageencoded stays empty.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        try {
            val baos = ByteArrayOutputStream()
            // Quality 90 out of 100. If bm is null, nothing is written and the data URI has no
            // payload.
            bm?.compress(Bitmap.CompressFormat.JPEG, 90, baos)
            val imageStrdata = "data:image/jpeg;base64,${Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)}"
            // max-width keeps the 300-pixel image inside narrow pages, and height auto keeps its
            // aspect ratio.
            imageencoded = "<style>\n" +
                    "img {\n" +
                    "  max-width: 100%;\n" +
                    "  height: auto;\n" +
                    "}\n" +
                    "</style><img src=\"$imageStrdata\" width=\"300\"><br><br>"
        } catch (e: Exception) {
        }
    }
    // Escaping shows characters such as < or & literally instead of letting them alter the markup.
    for (i in ingredientsDataList.indices) {
        ingredients += "${TextUtils.htmlEncode(ingredientsDataList[i])}<br><br>"
    }
    for (j in directionsDataList.indices) {
        directions += "${TextUtils.htmlEncode(directionsDataList[j])}<br><br>"
    }
    val summary = """
            <html><body>
            <center>
            <h2><u>
            ${TextUtils.htmlEncode(recipename)}
            </u>
            </h2>
            <br>
            $imageencoded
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
    // No base or history URL is given, because the only external resource is inlined.
    webView?.loadDataWithBaseURL(null, summary, "text/HTML", "UTF-8", null)
    // Assigned even when webView is null.
    mContext.mWebView = webView
}
