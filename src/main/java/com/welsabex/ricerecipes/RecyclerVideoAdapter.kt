/*
 * Feeds a vertical video list where each entry becomes either a video card or, when its storyurl
 * is "-", a single recommendation row that holds a horizontal list. onCreateViewHolder and
 * onBindViewHolder both branch on the view type, so the layout inflated and the holder cast must
 * stay matched for each type. Blocked videos and channels are read from the "pref" store once,
 * when the adapter is built, and are checked on every bind to hide matching cards. Tapping a card
 * opens VideoPreviewActivity with the entry's fields. The recommendation row hands recommendlist
 * to RecyclerVideoHorizontalAdapter and links to VideoGridActivity.
 */
package com.welsabex.ricerecipes

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import java.util.ArrayList

class RecyclerVideoAdapter(
    val activity: Activity,
    val context: Context,
    val list: ArrayList<ItemVideoData>,
    val recommendlist: ArrayList<ItemVideoData>

):RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    /**
     * The blocked lists are read only here, so changes saved to the store later show up only in a
     * new adapter.
     */
    var prefs: SharedPreferences = activity.getSharedPreferences("pref", Context.MODE_PRIVATE)
    /**
     * Entries are matched as "|value|", so each stored storyurl must be wrapped in pipes; with
     * "|a1|b2|", the storyurl "b2" becomes "|b2|", which is found, and the card is hidden.
     */
    var blockedListVideo = prefs.getString("blockedListVideo", "")
    /**
     * Uses the same pipe-wrapped format, matched against each entry's auther.
     */
    var blockedListChannel = prefs.getString("blockedListChannel", "")

    companion object{
        const val VIEW_TOP_ITEM = 1
        const val VIEW_TYPE_ITEM = 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder{

        // Any view type other than VIEW_TYPE_ITEM falls through to the recommendation layout and
        // holder, which the VIEW_TOP_ITEM branch of onBindViewHolder then casts to.
        if (viewType == VIEW_TYPE_ITEM) {
            val v: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_video, parent, false)
            return ItemVideoHolder(v)
        } else { //VIEW_TOP_ITEM
            val v: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_video_recommend, parent, false)

            return ItemVideoRecommendHolder(v)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    // An entry whose storyurl is "-" stands for the recommendation row
    override fun getItemViewType(position: Int): Int {
        return if (list[position].storyurl.equals("-")) VIEW_TOP_ITEM
        else VIEW_TYPE_ITEM
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            VIEW_TYPE_ITEM -> {

                holder as ItemVideoHolder
                // Visibility is set on both the shown and hidden paths because holders are reused;
                // otherwise a card hidden for a blocked entry would stay hidden for the next entry
                // bound to it.
                if(!blockedListVideo!!.contains("|"+list[position].storyurl+"|")){
                    if(!blockedListChannel!!.contains("|"+list[position].auther+"|")){
                        holder.videocard.visibility=View.VISIBLE
                    }
                    else{
                        holder.videocard.visibility=View.GONE
                    }
                }
                else{
                    holder.videocard.visibility=View.GONE
                }
                val cleaner = HtmlContentCleaner()
                val storytitle = cleaner.htmlcontentclearer(list[position].storytitle.toString())
                val channelname =
                    cleaner.htmlcontentclearer(list[position].auther.toString())


                holder.storytitleTextview.text =  storytitle
                holder.channelnameTextview.text =  channelname

                Glide.with(activity).load( list[position].storyimgurl )
                    .centerCrop()
                    .into(holder.videothumbnailImageview)

                // An empty autherimg hides the channel avatar, and the else branch sets it back to
                // VISIBLE because a recycled holder may still carry the GONE state.
                if(list[position].autherimg=="")  {
                    holder.channelimageCardview.visibility=View.GONE
                }

                else{
                    holder.channelimageCardview.visibility=View.VISIBLE
                    Glide.with(activity).load( list[position].autherimg )
                        .centerCrop()
                        .into(holder.channelImageview)
                }


                // The listener is attached on each bind and replaces any earlier one on the reused
                // card; it passes five fields of the entry as extras keyed by their field names.
                holder.videocard.setOnClickListener {
                    val intent = Intent(activity, VideoPreviewActivity::class.java)
                    intent.putExtra("storyurl", list[position].storyurl)
                    intent.putExtra("storyimgurl", list[position].storyimgurl)
                    intent.putExtra("auther", list[position].auther)
                    intent.putExtra("autherimg", list[position].autherimg)
                    intent.putExtra("storytitle", list[position].storytitle)
                    activity.startActivity(intent)
                }

            }

            VIEW_TOP_ITEM -> {

                holder as ItemVideoRecommendHolder
                // The theme's secondarytext attribute is resolved to its color value, and its data
                // is written as text into a font tag so the subtitle takes that color.
                val typedValue = TypedValue()
                context.getTheme()
                    .resolveAttribute(R.attr.secondarytext, typedValue, true)
                val secondaryTextColor=typedValue.data.toString()

                val headingsubtitlstring="<small>"+context.getString(R.string.recommended_subtitle2)+"</small>"

                // In legacy HTML mode, the br tag puts the small subtitle on its own line below
                // recommended_title2.
                holder.recommendheadingTextview.text =     HtmlCompat.fromHtml(    context.getString(R.string.recommended_title2) +"<br><font color='"+ secondaryTextColor+"'>"+headingsubtitlstring+"</font>",    HtmlCompat.FROM_HTML_MODE_LEGACY  ) ;


                // A fresh layout manager and horizontal adapter are made each time this row binds;
                // passing fromSearchPage 0 keeps channel images loading in the inner cards.
                val layoutmanager = LinearLayoutManager(activity)
                layoutmanager.orientation = LinearLayoutManager.HORIZONTAL
                holder.videorecommendRecyclerview.layoutManager = layoutmanager

                val recyclerViewadapter = RecyclerVideoHorizontalAdapter(activity, context, 0,  recommendlist)
                holder.videorecommendRecyclerview.adapter = recyclerViewadapter

                holder.recommendmoreTextview.setOnClickListener {
                    val intent = Intent(activity, VideoGridActivity::class.java)
                    activity.startActivity(intent)
                }

            }

        }
    }



    /**
     * Caches the item_video views; videocard is the whole card that the block checks show or hide.
     */
    class ItemVideoHolder(ItemView: View):RecyclerView.ViewHolder(ItemView){
        val videocard: CardView = ItemView.findViewById(R.id.videocard)
        val videothumbnailImageview: ImageView = ItemView.findViewById(R.id.videothumbnailImageview)
        val channelImageview: ImageView = ItemView.findViewById(R.id.channelImageview)
        val channelnameTextview: TextView = ItemView.findViewById(R.id.channelnameTextview)
        val storytitleTextview: TextView = ItemView.findViewById(R.id.storytitleTextview)
        val channelimageCardview: CardView = ItemView.findViewById(R.id.channelimageCardview)
    }



    /**
     * Holds the item_video_recommend views that are filled for the "-" marker row.
     */
    class ItemVideoRecommendHolder(ItemView: View):RecyclerView.ViewHolder(ItemView){
        val headingsLinearlayout: LinearLayout = ItemView.findViewById(R.id.headingsLinearlayout)
        val videorecommendRecyclerview: RecyclerView = ItemView.findViewById(R.id.videorecommendRecyclerview)
        val recommendheadingTextview: TextView = ItemView.findViewById(R.id.recommendheadingTextview)
        val recommendmoreTextview: TextView = ItemView.findViewById(R.id.recommendmoreTextview)
    }

}
