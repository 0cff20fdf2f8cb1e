/*
 * Lists bookmarked videos from the videobookmarks table in a grid, newest first, with tv1 as the
 * empty-state text.
 */
package com.welsabex.ricerecipes

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class VideosBookmarkedActivity : AppCompatActivity() {
    lateinit var toolbar: Toolbar
    lateinit var recyclervideos: RecyclerView
    lateinit var tv1: TextView
    lateinit var db: DatabaseHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        applyThemeSelection()

        setContentView(R.layout.activity_videos_bookmarked)
        db = DatabaseHandler(this)
        toolbar = findViewById(R.id.toolbar)
        recyclervideos = findViewById(R.id.recyclervideos)
        tv1 = findViewById(R.id.tv1)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.bookmarked_videos)

        // The span count comes from a resource integer, so it can differ by screen configuration.
        recyclervideos.layoutManager = GridLayoutManager(this, resources.getInteger(R.integer.grid_screen_size_finder))
    }

    /**
     * The list is reloaded in onResume, not onCreate, so bookmarks added or removed on other
     * screens show up when the user returns.
     */
    override fun onResume() {
        super.onResume()
        val list = db.getAllVideoBookmarks()
        // tv1 appears only when no bookmark is stored.
        tv1.visibility = if (list.size > 0) View.GONE else View.VISIBLE
        // A new adapter is set on each resume, with an empty list as its last argument.
        recyclervideos.adapter = RecyclerVideoAdapter(this, this, list, ArrayList())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
