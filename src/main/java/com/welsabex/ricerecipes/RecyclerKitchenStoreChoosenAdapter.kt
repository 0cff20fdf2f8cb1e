/*
 * Lists the chosen kitchen store items with their name and image. Each row's close button passes
 * that row's position to RecipeStoreActivity.itemremoveClicklistener.
 */
package com.welsabex.ricerecipes

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import java.util.ArrayList

class RecyclerKitchenStoreChoosenAdapter(val activity: Activity, val context: Context, val list: ArrayList<ItemKitchenStoreData>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Throws ClassCastException when built with any activity other than RecipeStoreActivity.
     */
    val recipeStoreActivity = activity as RecipeStoreActivity

    class ItemKitchenStoreChoosenHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.image)
        val nametext: TextView = view.findViewById(R.id.nametext)
        val closebuttonImageview: ImageView = view.findViewById(R.id.closebuttonImageview)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_kitchen_store_choosen, parent, false)
        return ItemKitchenStoreChoosenHolder(itemView)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as ItemKitchenStoreChoosenHolder
        holder.nametext.text = list[position].langing
        Glide.with(activity).load(list[position].imgurl).into(holder.image)
        // The position is the one captured when this row was last bound, so it matches list only
        // as it stood at that bind.
        holder.closebuttonImageview.setOnClickListener {
            recipeStoreActivity.itemremoveClicklistener(position)
        }
    }
}
