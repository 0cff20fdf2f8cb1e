/*
 * Fetches the recipe photo with Glide, then builds the print page with it. submit().get() blocks
 * the calling thread until the bitmap arrives, so this must not run on the main thread. The page
 * is built in a Main-dispatcher coroutine because the WebView needs the UI thread.
 */
package com.welsabex.ricerecipes

import android.webkit.WebView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun CoroutineScope.loadPrintImage(mWebView: WebView?, imageurl: String, ingredientsDataList: ArrayList<String>, directionsDataList: ArrayList<String>, recipename: String, mContext: MyRecipeDetailActivity) {
    // mWebView must be non-null. DiskCacheStrategy.ALL caches both source and decoded data.
    val bm = Glide.with(mWebView!!)
            .asBitmap()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .load(imageurl)
            .submit()
            .get()
    this.launch(Dispatchers.Main) {
        buildPrintPage(bm, ingredientsDataList, directionsDataList, recipename, mWebView, mContext)
    }
}
