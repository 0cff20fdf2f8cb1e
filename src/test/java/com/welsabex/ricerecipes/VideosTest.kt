/*
 * Exercises the video screens. It covers VideosActivity's recommended row and paged feed, and the
 * grid behind its more link. It also covers VideoPreviewActivity loading the player, listing
 * related recipes, bookmarking, sharing and reporting, then the bookmarks screen, and the retry
 * dialogs when the backend cannot be reached. preview() reaches a preview by tapping a feed item,
 * so its extras are the ones the feed builds. Blocked videos and channels live in the "pref" file
 * and bookmarks in DatabaseHandler, and the tests read both back directly.
 */
package com.welsabex.ricerecipes

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VideosTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The link of the feed video most tests open. Its id part is what the player is told to load
     * and what the bookmark count looks up.
     */
    private val biryani = "https://www.youtube.com/watch?v=Ra3hB1ryan1"

    @Before fun setUp() {
        app.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putString("lang", "en").putString("region", "IN").commit()
    }

    private fun videos() = TestApp.start(Intent(app, VideosActivity::class.java)) as VideosActivity

    /**
     * Depth-first search that checks a view before its children and returns the first view of the
     * given type that passes where, or null when none does.
     */
    private fun <T : View> find(view: View, type: Class<T>, where: (T) -> Boolean = { true }): T? = when {
        type.isInstance(view) && where(type.cast(view)!!) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), type, where) }
        else -> null
    }

    /** Opens the preview of the Vegetable Biryani video from the feed, as a user taps it. */
    private fun preview(): VideoPreviewActivity {
        val videos = videos()
        // The video is found by link instead of by position, because other rows, such as the
        // recommended row at position 0, come before it.
        val position = videos.itemVideoDataList.indexOfFirst { it.storyurl == biryani }
        TestApp.item(videos.recyclervideos, position).performClick()
        return TestApp.next(videos) as VideoPreviewActivity
    }

    @Test fun videosShowTheRecommendedRowAndThePagedFeed() {
        val videos = videos()
        val row = TestApp.item(videos.recyclervideos, 0).findViewById<RecyclerView>(R.id.videorecommendRecyclerview)
        // The recommended row holds four videos.
        assertEquals(4, row.adapter!!.itemCount)
        assertTrue(TestApp.texts(row).containsAll(listOf("Vegetable Biryani in one pot", "Anita's Kitchen")))
        // Items whose storyurl is "-" are not videos, so they are left out of the count.
        assertEquals(8, videos.itemVideoDataList.count { it.storyurl != "-" })
        assertTrue(TestApp.texts(videos.recyclervideos).contains("Hyderabadi chicken biryani, step by step"))

        // Scrolling to the last item makes the feed load the next page.
        videos.recyclervideos.scrollToPosition(videos.itemVideoDataList.size - 1)
        TestApp.settle()
        assertEquals(1, videos.pageno)
        // After page 1 loads, the data list still counts eight videos, and a title from that page
        // now shows.
        assertEquals(8, videos.itemVideoDataList.count { it.storyurl != "-" })
        assertTrue(TestApp.texts(videos.recyclervideos).contains("Quick peas pulao"))
    }

    @Test fun moreOpensTheGridOfRecommendedVideos() {
        val videos = videos()
        TestApp.item(videos.recyclervideos, 0).findViewById<View>(R.id.recommendmoreTextview).performClick()
        val grid = TestApp.next(videos) as VideoGridActivity
        // The grid shows the recommended videos in the same order.
        assertEquals(videos.itemRecommendVideoDataList.map { it.storyurl }, grid.itemVideoDataList.map { it.storyurl })
        assertTrue(TestApp.texts(grid.recyclervideos).contains("Vegetable Biryani in one pot"))
    }

    @Test fun aVideoOpensItsPreviewWhichPlaysItAndShowsChannelAndRelatedRecipes() {
        val preview = preview()
        assertEquals("Anita's Kitchen", preview.channelname.text.toString())
        assertEquals("Vegetable Biryani in one pot", preview.storytitleTextView.text.toString())

        // A connectivity broadcast is sent, and the main looper idled, so the preview's reaction
        // to it runs before the player is inspected.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
        // The WebView is searched for inside playerview because the player library nests it in its
        // own layout.
        val player = find(preview.findViewById(R.id.playerview), WebView::class.java)!!
        // The player library talks to its page through this JavaScript interface. Calling the
        // ready callbacks by hand lets it go on as if the iframe API had loaded.
        val bridge = shadowOf(player).getJavascriptInterface("YouTubePlayerBridge") as YouTubePlayerBridge
        bridge.sendYouTubeIFrameAPIReady()
        bridge.sendReady()
        shadowOf(Looper.getMainLooper()).idle()
        // Once ready, the player loads the video id taken from the link, starting at 0.0 seconds.
        assertEquals("javascript:loadVideo('Ra3hB1ryan1', 0.0)", shadowOf(player).lastLoadedUrl)

        assertEquals("Vegetable Biryani", TestApp.texts(TestApp.item(preview.recipesrecycler, 0)).first())
        // Tapping the first related recipe opens DetailActivity with that recipe's id.
        TestApp.item(preview.recipesrecycler, 0).findViewById<View>(R.id.griditemcard).performClick()
        val detail = shadowOf(preview).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, detail.component!!.className)
        assertEquals("100001", detail.getStringExtra("id"))
    }

    @Test fun aBookmarkedVideoIsListedAndUnbookmarkingRemovesIt() {
        val preview = preview()
        preview.storybookmark.performClick()
        // The bookmark is written when the click runs, before any looper idle.
        assertEquals(1, DatabaseHandler(app).getVideoBookmarksCount("Ra3hB1ryan1"))
        shadowOf(Looper.getMainLooper()).idle()
        // The view-all button is looked up by its favviewall text anywhere in the window, after
        // idling so that it has been shown.
        find(preview.window.decorView, Button::class.java) { it.text == app.getString(R.string.favviewall) }!!.performClick()
        val bookmarks = TestApp.next(preview) as VideosBookmarkedActivity
        // tv1, the empty notice, is hidden while a bookmark exists.
        assertEquals(View.GONE, bookmarks.tv1.visibility)
        assertTrue(TestApp.texts(bookmarks.recyclervideos).containsAll(listOf("Vegetable Biryani in one pot", "Anita's Kitchen")))

        TestApp.item(bookmarks.recyclervideos, 0).performClick()
        val again = TestApp.next(bookmarks) as VideoPreviewActivity
        // Tapping the bookmark again on a preview opened from the bookmarks list removes the
        // bookmark. A fresh bookmarks screen then shows tv1 and no items.
        again.storybookmark.performClick()
        assertEquals(0, DatabaseHandler(app).getVideoBookmarksCount("Ra3hB1ryan1"))
        val empty = TestApp.start(Intent(app, VideosBookmarkedActivity::class.java)) as VideosBookmarkedActivity
        assertEquals(View.VISIBLE, empty.tv1.visibility)
        assertEquals(0, empty.recyclervideos.adapter!!.itemCount)
    }

    @Test fun shareSendsTheVideoLink() {
        val preview = preview()
        preview.storyshare.performClick()
        val chooser = shadowOf(preview).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real ACTION_SEND, read here with the typed getParcelableExtra.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The text is the video_share string followed directly by the link.
        assertEquals(app.getString(R.string.video_share) + biryani, send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test fun reportingHidesTheVideoOrItsChannelAndGoesHome() {
        // radio0 reports the video itself and radio1 its channel. The second case opens a
        // different video, found in the feed by its title.
        for ((radio, hidden) in listOf(R.id.radio0 to "Vegetable Biryani in one pot", R.id.radio1 to "Comforting moong dal khichdi")) {
            val preview = if (radio == R.id.radio0) preview() else {
                val videos = videos()
                TestApp.item(videos.recyclervideos, videos.itemVideoDataList.indexOfFirst { it.storytitle == hidden }).performClick()
                TestApp.next(videos) as VideoPreviewActivity
            }
            preview.report.performClick()
            // The report dialog is an AppCompat AlertDialog, so its radio buttons and positive
            // button are reached through that type.
            val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
            dialog.findViewById<RadioButton>(radio)!!.performClick()
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // After a report, the preview starts HomeActivity and finishes.
            assertEquals(HomeActivity::class.java.name, shadowOf(preview).nextStartedActivity.component!!.className)
            assertTrue(preview.isFinishing)
        }
        val prefs = app.getSharedPreferences("pref", Context.MODE_PRIVATE)
        // Blocked entries are kept in one string, with a bar before and after every entry. Both
        // reports add a link, in report order.
        assertEquals("|$biryani|https://www.youtube.com/watch?v=KhichdiFar5|", prefs.getString("blockedListVideo", ""))
        // Only the radio1 report adds a channel, so the list holds one.
        assertEquals("|Farah at Home|", prefs.getString("blockedListChannel", ""))

        val shown = TestApp.texts(videos().recyclervideos)
        assertFalse(shown.contains("Vegetable Biryani in one pot"))
        // A video that was not itself reported is also gone from the feed, so blocking reaches
        // beyond the reported links.
        assertFalse(shown.contains("Creamy rice kheer for festivals"))
        assertTrue(shown.contains("Hyderabadi chicken biryani, step by step"))

        // Opening a preview directly with a blocked link shows blocked_content and sends the user
        // to HomeActivity.
        val blocked = Intent(app, VideoPreviewActivity::class.java).putExtra("storyurl", biryani).putExtra("auther", "Anita's Kitchen")
        val again = TestApp.start(blocked)
        assertEquals(app.getString(R.string.blocked_content), ShadowToast.getTextOfLatestToast())
        assertEquals(HomeActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test fun withoutNetworkVideosOfferRetryAndThePreviewStillShowsTheVideo() {
        TestApp.offline {
            val videos = videos()
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals(app.getString(R.string.connection_error), shadowOf(dialog).message.toString())
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // Retry on the feed starts VideosActivity again and finishes the one whose load
            // failed.
            assertEquals(VideosActivity::class.java.name, shadowOf(videos).nextStartedActivity.component!!.className)
            assertTrue(videos.isFinishing)

            // The video grid offers the same retry, which starts VideoGridActivity again.
            val grid = TestApp.start(Intent(app, VideoGridActivity::class.java))
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(VideoGridActivity::class.java.name, shadowOf(grid).nextStartedActivity.component!!.className)

            // The preview takes its title and channel from the extras, so they still show offline.
            // Only the related recipes, which need the backend, stay empty.
            val preview = TestApp.start(Intent(app, VideoPreviewActivity::class.java).putExtra("storyurl", biryani)
                .putExtra("auther", "Anita's Kitchen").putExtra("autherimg", "").putExtra("storytitle", "Vegetable Biryani in one pot")) as VideoPreviewActivity
            assertEquals("Anita's Kitchen", preview.channelname.text.toString())
            // The adapter may not be set when the request fails, so a missing adapter counts as
            // zero items.
            assertEquals(0, preview.recipesrecycler.adapter?.itemCount ?: 0)
        }
    }
}
