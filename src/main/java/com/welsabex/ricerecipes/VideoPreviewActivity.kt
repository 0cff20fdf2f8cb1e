/*
 * Shows a single recipe video: it applies the saved or system theme, reads the video, channel and
 * title from the launching intent, and plays the video in an embedded YouTube player. Videos and
 * channels the user has reported are kept as pipe-delimited strings in the "pref" preferences; a
 * match sends the user back to HomeActivity. A grid of related recipes is fetched off the main
 * thread by loadFromServer; jsonProcess appends parsed rows to itemGridDataList, and showResult
 * binds that list to the RecyclerView. onResume calls contentLoader, which refreshes the bookmark
 * icon from DatabaseHandler and wires the bookmark and share buttons.
 */
package com.welsabex.ricerecipes

import android.content.Context
import android.content.Intent
import android.content.res.Configuration.UI_MODE_NIGHT_MASK
import android.content.res.Configuration.UI_MODE_NIGHT_NO
import android.content.res.Configuration.UI_MODE_NIGHT_UNDEFINED
import android.content.res.Configuration.UI_MODE_NIGHT_YES
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

import java.net.MalformedURLException
import java.net.URL
import java.net.URLEncoder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

class VideoPreviewActivity : AppCompatActivity() {

    /**
     * Raw value of the "storyurl" extra; also the key matched against the blocked-video list. The
     * share button may later rewrite it to a full watch URL.
     */
    lateinit var youtubeurl: String
    /**
     * Video id: the text after the last "=" in youtubeurl, used for playback and as the bookmark
     * key in the database.
     */
    lateinit var storyurl: String
    lateinit var argStoryimgurl: String
    lateinit var argAuther: String
    lateinit var argAutherimg: String
    lateinit var argStorytitle: String

    lateinit var parentLayout: View
    lateinit var progressBar: CircularProgressIndicator
    lateinit var backbtn: ImageView
    lateinit var channelimg: ImageView
    lateinit var channelname: TextView
    lateinit var storybookmark: ImageView
    lateinit var storyshare: ImageView
    lateinit var storytitleTextView: TextView
    lateinit var report: ImageView
    lateinit var db: DatabaseHandler
    lateinit var appBar: AppBarLayout
    lateinit var toolbar: Toolbar
    lateinit var recipesrecycler: RecyclerView
    /**
     * Shared with the grid adapter; jsonProcess only appends to it, so rows accumulate across
     * calls.
     */
    var itemGridDataList = ArrayList<ItemGridData>()
    /**
     * Size of itemGridDataList just before the latest jsonProcess call, i.e. the index of the
     * first newly added row.
     */
    var initialcount = 0
    private lateinit var adapter : RecyclerVideoRecipesGridAdapter
    private lateinit var gridLayoutManager: GridLayoutManager
    /**
     * 1 selects DarkTheme and 0 AppTheme. It is set only by the when block below, so any
     * theme_selection value other than 0, 1 or 2 leaves it 0.
     */
    var themeflag = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Theme Select
        val prefkey  = getSharedPreferences("pref", Context.MODE_PRIVATE)
        val themeset: Int = prefkey.getInt("theme_selection", 0)
        val premiumuser: Int = prefkey.getInt("premiumuser", 0)
        val langpref: String = prefkey.getString("lang", "").toString()
        val regionpref: String = prefkey.getString("region", "").toString()
        var key: Int = R.style.AppTheme
        val editor = getSharedPreferences("pref", Context.MODE_PRIVATE).edit()

        // theme_selection 0 follows the system night mode, 1 forces light and 2 forces dark. The
        // chosen style id is also stored under "theme".
        when (themeset) {
            0 -> {
                when (resources.configuration.uiMode and UI_MODE_NIGHT_MASK) {
                    // An undefined night mode is treated like day mode and gets the light theme.
                    UI_MODE_NIGHT_UNDEFINED -> {
                        key = R.style.AppTheme
                        editor.putInt("theme", key)
                        editor.commit()
                        themeflag = 0
                    }
                    UI_MODE_NIGHT_NO -> {
                        key = R.style.AppTheme
                        editor.putInt("theme", key)
                        editor.commit()
                        themeflag = 0
                    }
                    UI_MODE_NIGHT_YES -> {
                        key = R.style.DarkTheme
                        editor.putInt("theme", key)
                        editor.commit()
                        themeflag = 1
                    }
                }
            }
            1 -> {
                key = R.style.AppTheme
                editor.putInt("theme", key)
                editor.commit()
                themeflag = 0
            }
            2 -> {
                key = R.style.DarkTheme
                editor.putInt("theme", key)
                editor.commit()
                themeflag = 1
            }
        }
        // setTheme must run before setContentView, or the inflated views keep the manifest theme.
        if (themeflag == 1) {
            setTheme(R.style.DarkTheme)
        } else {
            setTheme(R.style.AppTheme)
        }

        setContentView(R.layout.activity_video_preview)
        // Objects
        parentLayout = findViewById(android.R.id.content)
        db = DatabaseHandler(this)
        appBar = findViewById(R.id.appBar)
        toolbar = findViewById(R.id.toolbar)
        backbtn = findViewById(R.id.backbtn)
        channelimg = findViewById(R.id.channelimg)
        channelname = findViewById(R.id.channelname)
        storybookmark = findViewById(R.id.storybookmark)
        storyshare = findViewById(R.id.storyshare)
        report = findViewById(R.id.report)
        storytitleTextView = findViewById(R.id.storytitle)
        recipesrecycler = findViewById(R.id.recipesrecycler)
        progressBar = findViewById(R.id.progressBar)
        // Arguments
        val mainActivity: Intent =
            getIntent() // get reference for mainActivity that starting this activity
        // A missing extra becomes the text "null" through the string template rather than a Kotlin
        // null, so the lateinit fields are always set.
        youtubeurl = "${mainActivity.getStringExtra("storyurl")}"
        val afterequalsto = youtubeurl.lastIndexOf("=")
        storyurl = "${youtubeurl.substring(afterequalsto + 1)}"
        argStoryimgurl = "${mainActivity.getStringExtra("storyimgurl")}"
        argAuther = "${mainActivity.getStringExtra("auther")}"
        argAutherimg = "${mainActivity.getStringExtra("autherimg")}"
        argStorytitle = "${mainActivity.getStringExtra("storytitle")}"

        // Video Blocker
        val blockedVideos : String = prefkey.getString("blockedListVideo", "")!!
        val blockedChannels : String = prefkey.getString("blockedListChannel", "")!!
        // The lists look like "|id1|id2|", and wrapping the value in pipes means only a whole
        // entry matches. For example, "|id1|" does not match "id", but "|id1|id2|" matches "id2".
        val savedvideo: Boolean = blockedVideos.contains("|" + youtubeurl + "|")
        val savedchannel: Boolean = blockedChannels.contains("|" + argAuther + "|")
        // finishAffinity closes this task's activities, but the rest of onCreate still runs in
        // this call.
        if (savedvideo == true || savedchannel == true){
            Toast.makeText(this, getString(R.string.blocked_content),
                Toast.LENGTH_SHORT).show()
            val intent = Intent(this, HomeActivity::class.java)
            startActivity(intent)
            finishAffinity()
        }

        // Arguments Executions
        toolbar.setTitle(argStorytitle)
        // Video Fetch
        val youTubePlayerView = findViewById<YouTubePlayerView>(R.id.playerview)
        // Registering the view as a lifecycle observer lets the player library pause and release
        // the player along with the activity.
        lifecycle.addObserver(youTubePlayerView)
        youTubePlayerView.addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
            override fun onReady(youTubePlayer: YouTubePlayer) {
                val videoId = storyurl
                // Starts playback of storyurl from 0 seconds once the player is ready; calling
                // loadVideo earlier has no player to act on.
                youTubePlayer.loadVideo(videoId, 0f)
            }
        })
        // App Bar on top
        backbtn.setOnClickListener {
            finish()
        }

        if (argAutherimg == ""){
            channelimg.setVisibility(View.GONE)
        }
        // Glide Library image loader core
        Glide.with(applicationContext)
            .load(argAutherimg)
            .centerCrop()
            .into(channelimg)
        // Author and title may carry HTML, which the cleaner strips before display; the toolbar
        // title above uses the raw text.
        val htcleaner = HtmlContentCleaner()
        channelname.text = htcleaner.htmlcontentclearer(argAuther.toString())
        storytitleTextView.text = htcleaner.htmlcontentclearer(argStorytitle.toString())

        // Block Video
        report.setOnClickListener {
            val builder = AlertDialog.Builder(this)
            val inflater = LayoutInflater.from(this)
            val dialogView = inflater.inflate(R.layout.dialogbox_report_video, null)
            val radioGroup: RadioGroup = dialogView.findViewById(R.id.radioGroup1)
            builder.setView(dialogView)
            builder.setTitle(getString(R.string.report))
            builder.setPositiveButton(getString(R.string.report)) { dialogInterface, i ->
                val selectedButtonId = radioGroup.checkedRadioButtonId
                val radioButton: RadioButton = dialogView.findViewById(selectedButtonId)
                // radio0 blocks only this video; radio1 blocks both the video and its channel.
                // Either choice returns to HomeActivity and clears the task.
                if (selectedButtonId == R.id.radio0) {
                    // Save to Blocked List
                    val prefkey  = getSharedPreferences("pref", Context.MODE_PRIVATE)
                    // The "|" default starts an empty list correctly: the first save gives
                    // "|url|", and the next appends to "|url|url2|", keeping the pipe-delimited
                    // format checked in onCreate.
                    var blockedVideos : String =
                        prefkey.getString("blockedListVideo", "|") + youtubeurl + "|"
                    val editor = prefkey.edit()
                    editor.putString("blockedListVideo", blockedVideos)
                    editor.commit()

                    val intent = Intent(this, HomeActivity::class.java)
                    startActivity(intent)
                    finishAffinity()
                } else if (selectedButtonId == R.id.radio1) {
                    // Save Channel
                    val prefkey  = getSharedPreferences("pref", Context.MODE_PRIVATE)
                    var blockedVideos : String =
                        prefkey.getString("blockedListVideo", "|") + youtubeurl + "|"
                    val editor = prefkey.edit()
                    var blockedChannels : String =
                        prefkey.getString("blockedListChannel", "|") + argAuther + "|"

                    editor.putString("blockedListVideo", blockedVideos)
                    editor.putString("blockedListChannel", blockedChannels)
                    editor.commit()

                    val intent = Intent(this, HomeActivity::class.java)
                    startActivity(intent)
                    finishAffinity()
                }
            }
            builder.show()
        }

        //Firebase Analytic
        try {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
            val bundle = Bundle()
            bundle.putString(
                FirebaseAnalytics.Param.SCREEN_CLASS,
                "VideoPreviewActivity"
            )
            firebaseAnalytics.logEvent(
                getString(R.string.appname) + "_Video_Preview_Activity",
                bundle
            )
        } catch (e: Exception) {
        }
        // Loading Recipes
        val urladdress =  "https://content-server.example/" + getString(R.string.hbrecipes2) +
                "/commoncodes/videopagerecipegrid.php" +
                "?lang=" + langpref + "&catname=" + getString(R.string.catname) +
                "&region=" + regionpref +
                "&videotitle=" + URLEncoder.encode(argStorytitle, "UTF-8")

        // The span count comes from an integer resource, so different screen sizes can show a
        // different number of columns.
        gridLayoutManager = GridLayoutManager(this, resources.getInteger(R.integer.grid_screen_size_finder))
        recipesrecycler.layoutManager = gridLayoutManager
        progressBar.visibility = View.VISIBLE
        loadFromServer(urladdress)
    }

    /**
     * Runs on every resume, so the bookmark icon reflects changes made on other screens, such as
     * removals in VideosBookmarkedActivity. The listeners are replaced each time rather than
     * added.
     */
    fun contentLoader(){
        // Held in a local that the click listener captures and updates, so later taps toggle
        // without querying the database again.
        var videobookmarkScount = db.getVideoBookmarksCount(storyurl)

        if (videobookmarkScount > 0) {
            storybookmark.setImageResource(R.drawable.faverg)
        } else {
            storybookmark.setImageResource(R.drawable.ic_bookmark_border_black_24dp)
        }
        storybookmark.setOnClickListener {
            if (videobookmarkScount > 0) {
                db.deleteVideoBookmark(storyurl)
                storybookmark.setImageResource(R.drawable.ic_bookmark_border_black_24dp)
                videobookmarkScount = 0
                Snackbar.make(
                    parentLayout,
                    getString(R.string.removed_bookmark),

                    Snackbar.LENGTH_SHORT
                ).show()
            } else {
                // The final empty string fills the last column of the bookmark row; storyurl (the
                // video id) is the key used by deleteVideoBookmark and getVideoBookmarksCount.
                db.addVideoBookmark(
                    storyurl,
                    argStoryimgurl.toString(),
                    argAuther.toString(),
                    argAutherimg.toString(),
                    argStorytitle.toString(),
                    ""
                )
                storybookmark.setImageResource(R.drawable.faverg)
                // Marks the state as bookmarked so the next tap takes the delete branch.
                videobookmarkScount = 1
                Snackbar.make(
                    parentLayout,
                    getString(R.string.video_bookmarked),

                    Snackbar.LENGTH_SHORT
                ).setAction(getString(R.string.favviewall)) {
                    startActivity(
                        Intent(
                            this,
                            VideosBookmarkedActivity::class.java
                        )
                    )
                }.show()
            }
        }

        storyshare.setOnClickListener {
            // A bare id is expanded to a watch URL. The field itself is rewritten, so a second tap
            // finds "youtube.com" and does not add the prefix again.
            if (!youtubeurl.contains("youtube.com")) {
                youtubeurl = "https://www.youtube.com/watch?v=" + youtubeurl
            }
            val sendIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(
                    Intent.EXTRA_TEXT,
                    getString(R.string.video_share) + youtubeurl
                )
                type = "text/plain"
            }
            val shareIntent = Intent.createChooser(
                sendIntent,
                getString(R.string.share_via)
            )
            startActivity(shareIntent)
        }

    }

    fun loadFromServer(urlarg: String){
        // A malformed address yields a null URL, which is handed to the fetch block instead of
        // throwing here.
        val url = try {URL(urlarg)} catch (e: MalformedURLException) {null }
        // Fetch on IO, then hand the result to the UI on Main
        val result = lifecycleScope.async(Dispatchers.IO, block = VideoPreviewActivityLoadFromServerResultClosure(url))
        // The fetch runs as a Deferred on the IO dispatcher, and a Main coroutine is given that
        // Deferred plus this activity. Both coroutines belong to lifecycleScope, so they are
        // cancelled when the activity is destroyed.
        lifecycleScope.launch(Dispatchers.Main, block = VideoPreviewActivityLoadFromServerClosure(result, this@VideoPreviewActivity))
    }

    fun jsonProcess(data: String){
        try {
            // Recorded before parsing, so rows from earlier calls stay and initialcount marks
            // where the new rows begin.
            initialcount = itemGridDataList.size
            val jsonObj = JSONObject(data)
            // Expects a "data" array of objects with string fields id, source, qsource, duration,
            // calories and favcount. An empty array adds nothing.
            val jsonArray = jsonObj.get("data") as JSONArray
            var lastarrayin =  jsonArray.length()-1;
            for (i in 0..lastarrayin-1) {
                val oneObject = jsonArray.get(i) as JSONObject
                val id=oneObject.get("id") as String
                val imagesource=oneObject.get("source") as String
                val imagequality=oneObject.get("qsource") as String
                val duration=oneObject.get("duration") as String
                val calories=oneObject.get("calories") as String
                val favcount=oneObject.get("favcount") as String

                itemGridDataList.add(ItemGridData(id, imagesource, imagequality,
                    duration,calories,favcount))
            }
        } catch (e: Exception) {

        }
    }

    fun showResult(){
        // A new adapter is built over the same list on each call, so the grid redraws every row
        // accumulated so far.
        adapter = RecyclerVideoRecipesGridAdapter(this, this, itemGridDataList)

        recipesrecycler.adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        contentLoader()
    }
}
