/*
 * Feeds search suggestions into a RecyclerView. Each row shows the suggestion's search text after
 * it passes through HtmlContentCleaner.htmlcontentclearer, and tapping the row hands that same
 * processed text to the owning SearchActivity's searchSuggestionClick.
 */
package com.welsabex.ricerecipes

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

class RecyclerSearchSuggestionsAdapter(val activity: Activity, val context: Context, val list: ArrayList<ItemSearchSuggestionData>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The activity is cast once, at construction, so this adapter may only be created with a
     * SearchActivity; any other Activity makes the constructor throw ClassCastException.
     */
    val searchActivity = activity as SearchActivity

    //  Bind xml to ViewHolder
    class ItemSearchSuggestionsHolder(view: View) : RecyclerView.ViewHolder(view) {
        val searchSuggestionTextview: TextView = view.findViewById(R.id.searchSuggestionTextview)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_search_suggestions, parent, false)
        return ItemSearchSuggestionsHolder(itemView)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as ItemSearchSuggestionsHolder
        val searchText = list[position].search.toString()
        val htmlContentCleaner = HtmlContentCleaner()
        // The click handler below captures this processed value, so the text shown and the text
        // sent to the activity always match.
        val modifiedSearchText = htmlContentCleaner.htmlcontentclearer(searchText)
        holder.searchSuggestionTextview.setText(modifiedSearchText)

        holder.searchSuggestionTextview.setOnClickListener {
            searchActivity.searchSuggestionClick(modifiedSearchText)
        }
    }
}
