/*
 * Shows one flat list of kitchen store items split into five sections, each opened by a row whose
 * ing is "title". A header row is labelled by finding its position in headerPositions, which the
 * section lengths passed in determine. An item row shows langing and its image, and a tap hands
 * the row position to RecipeStoreActivity.itemaddClicklistener.
 */
package com.welsabex.ricerecipes

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import java.util.ArrayList

class RecyclerKitchenStoreAdapter(
    val activity: Activity,
    val context: Context,
    val list: ArrayList<ItemKitchenStoreData>,
    val veglen: Int,
    val fruitslen: Int,
    val non_veglen: Int,
    val otherlen: Int,
    val preferencelen: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Throws ClassCastException at construction unless the activity is a RecipeStoreActivity.
     */
    val recipeStoreActivity = activity as RecipeStoreActivity
    val headerTitles = arrayOf("Vegetables", "Fruits", "Non-veg", "Other", "Preference")
    /**
     * Each header comes after the previous sections plus one slot for each earlier header. For
     * example, lengths 3, 2, 1 and 0 put headers at 0, 4, 7, 9 and 10.
     */
    val headerPositions = intArrayOf(0, veglen + 1, veglen + fruitslen + 2, veglen + fruitslen + non_veglen + 3, veglen + fruitslen + non_veglen + otherlen + 4)

    class ItemKitchenStoreHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title_text: TextView = view.findViewById(R.id.title_text)
        val griditemcard: CardView = view.findViewById(R.id.griditemcard)
        val image: ImageView = view.findViewById(R.id.image)
        val nametext: TextView = view.findViewById(R.id.nametext)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_kitchen_store, parent, false)
        return ItemKitchenStoreHolder(itemView)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as ItemKitchenStoreHolder
        if (list[position].ing == "title") {
            holder.title_text.visibility = View.VISIBLE
            holder.griditemcard.visibility = View.GONE
            val section = headerPositions.indexOf(position)
            // A title row whose position is not in headerPositions gets an empty label.
            holder.title_text.text = if (section >= 0) headerTitles[section] else ""
        } else {
            holder.title_text.visibility = View.GONE
            holder.griditemcard.visibility = View.VISIBLE
            holder.nametext.text = list[position].langing
            Glide.with(activity).load(list[position].imgurl).into(holder.image)
            // The activity receives the position captured at bind time, which counts header rows.
            holder.griditemcard.setOnClickListener {
                recipeStoreActivity.itemaddClicklistener(position)
            }
        }
    }
}
