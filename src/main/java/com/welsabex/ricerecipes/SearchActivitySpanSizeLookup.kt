/*
 * Sizes grid cells so the item at position 0 fills all gridspan columns and each other item takes
 * one.
 */
package com.welsabex.ricerecipes

import androidx.recyclerview.widget.GridLayoutManager

class SearchActivitySpanSizeLookup internal constructor(private val gridspan: Int) : GridLayoutManager.SpanSizeLookup() {

    override fun getSpanSize(position: Int): Int {
        return if (position == 0) {
            gridspan
        } else 1 //the first item spans all columns
    }
}
