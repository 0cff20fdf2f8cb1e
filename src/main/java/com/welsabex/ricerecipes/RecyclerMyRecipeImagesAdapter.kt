/*
 * Shows images from an ItemMyRecipeImagesData list, each with a status badge and a delete button.
 * For imagestatus "0" the badge is untinted and a tap shows the pending toast. For "2" the badge
 * is tinted red and a tap shows the rejected toast; any other value hides it. Delete passes the
 * item id, not the position, to MyRecipeImagesActivity.deleteMyRecipeImage.
 */
package com.welsabex.ricerecipes

import android.app.Activity
import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import java.util.ArrayList

class RecyclerMyRecipeImagesAdapter(val activity: Activity, val context: Context, val list: ArrayList<ItemMyRecipeImagesData>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Throws ClassCastException unless the activity is a MyRecipeImagesActivity.
     */
    val myRecipeImagesActivity = activity as MyRecipeImagesActivity

    class ItemMyRecipeImagesHolder(view: View) : RecyclerView.ViewHolder(view) {
        val photoImageview: ImageView = view.findViewById(R.id.photoImageview)
        val approvestatusImageview: ImageView = view.findViewById(R.id.approvestatusImageview)
        val deleteImageview: ImageView = view.findViewById(R.id.deleteImageview)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_my_recipe_images, parent, false)
        return ItemMyRecipeImagesHolder(itemView)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as ItemMyRecipeImagesHolder
        Glide.with(activity).load(list[position].imageurl).centerCrop().into(holder.photoImageview)

        if (list[position].imagestatus == "0") {
            holder.approvestatusImageview.visibility = View.VISIBLE
            // RecyclerView reuses holders, so without this a view last bound to a "2" row would
            // keep its red tint.
            holder.approvestatusImageview.clearColorFilter()
        } else if (list[position].imagestatus == "2") {
            holder.approvestatusImageview.visibility = View.VISIBLE
            holder.approvestatusImageview.setColorFilter(ContextCompat.getColor(activity, R.color.reddark0), PorterDuff.Mode.SRC_IN)
        } else {
            // Any status other than "0" or "2", such as "1" or an empty string, hides the badge.
            holder.approvestatusImageview.visibility = View.GONE
        }
        holder.approvestatusImageview.setOnClickListener {
            // Reads list[position] at tap time, so it uses the status stored at that index when
            // the badge is tapped.
            if (list[position].imagestatus == "0") {
                Toast.makeText(activity, activity.getString(R.string.comment_pending), Toast.LENGTH_SHORT).show()
            } else if (list[position].imagestatus == "2") {
                Toast.makeText(activity, activity.getString(R.string.comment_rejected), Toast.LENGTH_SHORT).show()
            }
        }

        holder.deleteImageview.setOnClickListener {
            myRecipeImagesActivity.deleteMyRecipeImage(list[position].id)
        }
    }
}
