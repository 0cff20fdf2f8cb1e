/*
 * Shows recipes from an ItemGridData list as grid cards, reading the language and a blocked-id
 * string from the "pref" preferences once when the adapter is built. Binding hides cards whose id
 * is in the blocked string, fills the text views, loads the image with Glide and wires a tap to
 * itemclick. itemclick opens DetailActivity with a detail URL built from the id and language. A
 * separate ad holder and a helper that fills a NativeAdView from a NativeAd sit alongside the
 * recipe holder.
 */
package com.welsabex.ricerecipes

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

import java.util.ArrayList

class RecyclerVideoRecipesGridAdapter (val activity: Activity, val context: Context, val list: ArrayList<ItemGridData>) :

    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var prefs: SharedPreferences = activity.getSharedPreferences("pref", Context.MODE_PRIVATE)
    var lang = prefs.getString("lang","")
    /**
     * Read once here, so later preference changes are not seen by this adapter. Ids are matched as
     * ",id," at binding, so a value like ",12,45," hides 12 and 45 but not 1 or 4.
     */
    var blockedListRecipe = prefs.getString("blockedListRecipe", "")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_grid, parent, false)
                 return ItemGridHolder(
                     v
                 )
       }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder only creates ItemGridHolder.
            val itemViewHolder = holder as ItemGridHolder
                // Both branches set visibility because holders are recycled, and a card hidden for
                // a blocked item would otherwise stay hidden when reused.
                if (blockedListRecipe!!.contains(",${list[position].id},")) {
                    itemViewHolder.griditemcard.visibility = View.GONE
                }
                else {
                    itemViewHolder.griditemcard.visibility = View.VISIBLE
                }

                val recipename = HtmlContentCleaner().htmlcontentclearer(list[position].recipename.toString())
                itemViewHolder.recipename.text = recipename
                // For calories 250 this shows "250 " followed by the calories string resource.
                itemViewHolder.gridcalorie.text = ("${list[position].calories} " + (context.getString(R.string.calories)))
                itemViewHolder.gridduration.text = list[position].duration?.trim()
                itemViewHolder.gridfavorites.text = (list[position].favcount)
                Glide.with(activity).load(list[position].imgurl).centerCrop().into(itemViewHolder.image)

                //pass to detail activity
                itemViewHolder.griditemcard.setOnClickListener {
                    // Uses the position captured when this row was bound.
                    itemclick(position)
                }
    }


    /**
     * Looks up each child view once per inflated item, so binding does not search the layout
     * again.
     */
    class ItemGridHolder
    internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val griditemcard: CardView = itemView.findViewById(R.id.griditemcard)
        val image: ImageView = itemView.findViewById(R.id.image)
        val recipename: TextView = itemView.findViewById(R.id.recipename)
        val gridcalorie: TextView = itemView.findViewById(R.id.gridcalorie)
        val gridduration: TextView = itemView.findViewById(R.id.gridduration)
        val gridfavorites: TextView = itemView.findViewById(R.id.gridfavorites)
    }

    ////////////////////// admob

    class ItemGridAdHolder
    internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nativeadview: NativeAdView = itemView.findViewById(R.id.nativeadview)
    }

    /**
     * Populates a [NativeAdView] object with data from a given
     * [NativeAd].
     *
     * @param nativeContentAd the object containing the ad's assets
     * @param adView          the view to be populated
     */
    private fun populateNativeAdView(nativeContentAd: NativeAd, adView: NativeAdView) {
        // Bind the asset views.
        adView.headlineView = adView.findViewById(R.id.contentad_headline)
        adView.mediaView = adView.findViewById(R.id.contentad_image)
        adView.callToActionView = adView.findViewById(R.id.contentad_call_to_action)

        // Set other ad assets.

        (adView.headlineView  as TextView).text = nativeContentAd.headline

        val mediaContent = nativeContentAd.mediaContent

        if (null != mediaContent) {
            adView.mediaView?.mediaContent = mediaContent
        }

        if (nativeContentAd.callToAction == null) {
            // INVISIBLE keeps the button's space in the layout when the ad has no call to action.
            adView.callToActionView?.visibility = View.INVISIBLE
        } else {
            adView.callToActionView?.visibility = View.VISIBLE
            (adView.callToActionView as Button).text = nativeContentAd.callToAction

        }

        // Set after the asset views are bound and filled, so the ad is attached to a fully
        // populated view.
        adView.nativeAd = nativeContentAd
    }

    fun itemclick(position: Int) {
        //find the clicked position title
        val title = list[position].recipename.toString()
        // Cleaned the same way as the card name, so the detail page title matches it.
        val recipename = HtmlContentCleaner().htmlcontentclearer(title)

        // For id 7 and lang "en" the query ends "?id=7&lang=en", and the path segment comes from
        // the hbrecipes2 string resource.
        val recipeurl = "https://kitchen-host.example/" + activity.getString(R.string.hbrecipes2) + "/commoncodes/searchdetails4.php?" + "id=" + list[position].id + "&lang=" + lang
        val intent = Intent(activity, DetailActivity::class.java)
        intent.putExtra("url", recipeurl)
        intent.putExtra("id", list[position].id)
        intent.putExtra("lang", lang)
        intent.putExtra("pageTitle", recipename)
        activity.startActivity(intent)
    }

}
