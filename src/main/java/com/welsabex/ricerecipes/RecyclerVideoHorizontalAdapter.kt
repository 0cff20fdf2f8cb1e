/*
 * Binds a horizontal strip of video cards from list, using one layout and one holder type for
 * every position. Like the vertical adapter, it hides cards whose storyurl or auther appears
 * pipe-wrapped in the blocked lists, which are read from the "pref" store at construction. Tapping
 * a card opens VideoPreviewActivity. The fromSearchPage flag is fixed for each adapter and decides
 * whether channel avatars are hidden or loaded.
 */
package com.welsabex.ricerecipes

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import java.util.ArrayList

class RecyclerVideoHorizontalAdapter(
    val activity: Activity,
    val context: Context,
    val fromSearchPage: Int,
    val list: ArrayList<ItemVideoData>

):RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    /**
     * This is read once per adapter instance; the vertical adapter builds a new instance each time
     * its recommendation row binds, so that path reads the stored lists again at that point.
     */
    var prefs: SharedPreferences = activity.getSharedPreferences("pref", Context.MODE_PRIVATE)
    var blockedListVideo = prefs.getString("blockedListVideo", "")
    var blockedListChannel = prefs.getString("blockedListChannel", "")


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder{
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_video_horizontal, parent, false)
        return ItemVideoHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {


        // The cast holds because onCreateViewHolder returns only this holder type.
        holder as RecyclerVideoHorizontalAdapter.ItemVideoHolder


        // Both branches set visibility so a reused holder does not keep the state of the entry
        // bound before it; "|x1|" in blockedListVideo hides the entry whose storyurl is "x1".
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


        // A value of 1 hides the avatar card; since fromSearchPage never changes within one
        // adapter, the else path needs no reset to VISIBLE.
        if(fromSearchPage==1){
            holder.channelimageCardview.visibility=View.GONE
        }
        else{
            Glide.with(activity).load( list[position].autherimg )
                .centerCrop()
                .into(holder.channelImageview)
        }


// Sends the same five extras as the vertical adapter's cards, so VideoPreviewActivity gets
// identical keys from either list.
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




    class ItemVideoHolder(ItemView: View):RecyclerView.ViewHolder(ItemView){
        val videocard: RelativeLayout = ItemView.findViewById(R.id.videocard)
        val videothumbnailImageview: ImageView = ItemView.findViewById(R.id.videothumbnailImageview)
        val channelImageview: ImageView = ItemView.findViewById(R.id.channelImageview)
        val channelnameTextview: TextView = ItemView.findViewById(R.id.channelnameTextview)
        val storytitleTextview: TextView = ItemView.findViewById(R.id.storytitleTextview)
        val channelimageCardview: CardView = ItemView.findViewById(R.id.channelimageCardview)
    }

}
