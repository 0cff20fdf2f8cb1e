/*
 * Lists recommended recipes, each with a thumbnail, a cleaned title and a cleaned duration, and
 * opens DetailActivity for the tapped one. The language and the blocked-recipe list are read from
 * SharedPreferences once, when the adapter is built, so later changes to them are not seen here.
 * Blocked items stay in the list, but their row is hidden.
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
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import java.util.ArrayList

class RecyclerRecipeRecommendAdapter(
    val activity: Activity,
    val context: Context,
    val list: ArrayList<ItemHomePersonal>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val prefs: SharedPreferences = activity.getSharedPreferences("pref", Context.MODE_PRIVATE)
    val lang = prefs.getString("lang", "")
    /**
     * Matched as comma-wrapped ids: for example, ",12,34," hides pid 12 and pid 34 but not pid 1
     * or pid 3.
     */
    var blockedListRecipe = prefs.getString("blockedListRecipe", "")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recipe_recommend,parent,false)
        return ItemRecipeRecommendHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val mainholder=holder as ItemRecipeRecommendHolder
        if (blockedListRecipe!!.contains( "," + list[position].pid + "," )){
            // GONE hides the row while the item still counts in getItemCount; setting VISIBLE in
            // the else branch is needed because a recycled holder may still be GONE from a blocked
            // item.
            mainholder.reciperecommendLinearlayout.visibility=View.GONE
        }else{
            mainholder.reciperecommendLinearlayout.visibility=View.VISIBLE
        }

        val recipeTitle:String = HtmlContentCleaner().htmlcontentclearer(list[position].ptitle.toString())

        // The duration is trimmed before it is cleaned.
        val recipeduration:String = HtmlContentCleaner().htmlcontentclearer(list[position].pduration.toString().trim())

        mainholder.recipetitle.text=recipeTitle
        mainholder.recipeduration.text=recipeduration
        Glide.with(activity).load(list[position].pimgurl).centerCrop().into(mainholder.thumbnailImageview)

        mainholder.reciperecommendLinearlayout.setOnClickListener {

            // The URL carries the pid and the stored lang; the same pid and lang also go in as
            // extras, and pageTitle is left empty.
            val url ="https://app-backend.example/"+context.getString(R.string.hbrecipes2)+"/commoncodes/searchdetails4.php?id="+list[position].pid+"&lang="+lang
            val intent=Intent(activity, DetailActivity::class.java)
            intent.putExtra("url",url)
            intent.putExtra("id",list[position].pid)
            intent.putExtra("lang",lang)
            intent.putExtra("pageTitle","")
            // This screen is not finished, unlike in the grid adapter, so going back returns here.
            context.startActivity(intent)

        }
    }
    /**
     * Looks up the row layout, thumbnail and text views once for each inflated item.
     */
    class ItemRecipeRecommendHolder(view: View):RecyclerView.ViewHolder(view){
        val reciperecommendLinearlayout=view.findViewById<LinearLayout>(R.id.reciperecommendLinearlayout)
        val thumbnailImageview=view.findViewById<ImageView>(R.id.thumbnailImageview)
        val recipetitle=view.findViewById<TextView>(R.id.recipetitle)
        val recipeduration=view.findViewById<TextView>(R.id.recipeduration)
    }
}
