/*
 * Exercises SearchActivity, whose result list holds a videos row, recipe cards and further pages
 * loaded on scroll. It also covers past queries returning as suggestions, results opening detail
 * or video search, and no-match or offline queries leaving the list empty. search() submits
 * through the SearchView and then waits with TestApp.settle, because results arrive from
 * background requests that post back to the main thread.
 */
package com.welsabex.ricerecipes

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before fun setUp() {
        app.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putString("lang", "en").putString("region", "IN").commit()
    }

    /**
     * The default argument starts a new screen. Passing an existing one searches again on it,
     * which the paging test uses to repeat a query on the same screen.
     */
    private fun search(query: String, activity: SearchActivity = TestApp.start(Intent(app, SearchActivity::class.java)) as SearchActivity): SearchActivity {
        // true submits the query as the search key would. The suggestion test passes false, which
        // only changes the text without searching.
        activity.searchView.setQuery(query, true)
        TestApp.settle()
        return activity
    }

    /**
     * Rows with id "top" or "-" are not recipes, so only recipe names remain.
     */
    private fun recipes(activity: SearchActivity) = activity.itemGridDataList.filter { it.id != "top" && it.id != "-" }.map { it.recipename }

    private fun scrollToEnd(activity: SearchActivity) {
        // Scrolling to the last item is what makes the screen ask for the next page.
        activity.recyclersearch.scrollToPosition(activity.recyclersearch.adapter!!.itemCount - 1)
        TestApp.settle()
    }

    @Test fun aQueryListsMatchingRecipesAndVideosAndTheNextPageOnScroll() {
        val screen = search("rice")
        val shown = TestApp.texts(screen.recyclersearch)
        assertTrue(shown.containsAll(listOf("Recipes", "Egg Fried Rice", "Restaurant style egg fried rice", "Lin's Wok")))
        assertTrue(recipes(screen).size >= 20) // the next page may already come with the first layout
        assertEquals(5, screen.itemVideoDataList.size)

        scrollToEnd(screen)
        // After the next page there are 25 different recipe names, counted with distinct.
        assertEquals(25, recipes(screen).distinct().size)
        // Repeating the same query on the same screen and paging again must still end with the
        // same 25 unique names.
        search("rice", screen)
        scrollToEnd(screen)
        assertEquals(25, recipes(screen).distinct().size)
    }

    @Test fun pastQueriesComeBackAsSuggestionsAndSearchAgainWhenTapped() {
        search("biryani")
        // The same query is searched twice, yet only one suggestion appears below, so history
        // holds each query once.
        search("biryani")
        val screen = TestApp.start(Intent(app, SearchActivity::class.java)) as SearchActivity
        // Typing the prefix without submitting brings up the stored queries that match it.
        screen.searchView.setQuery("bir", false)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, screen.suggestionsrecycler.visibility)
        assertEquals(listOf("biryani"), TestApp.texts(screen.suggestionsrecycler))

        // Tapping a suggestion fills the search box, hides the suggestions and runs that search.
        TestApp.item(screen.suggestionsrecycler, 0).performClick()
        TestApp.settle()
        assertEquals("biryani", screen.searchView.query.toString())
        assertEquals(View.GONE, screen.suggestionsrecycler.visibility)
        assertTrue(TestApp.texts(screen.recyclersearch).contains("Chicken Biryani"))
    }

    @Test fun aRecipeInTheResultsOpensItsDetail() {
        val screen = search("lemon")
        // The index in itemGridDataList is passed to item as an adapter position, so the two must
        // line up.
        val position = screen.itemGridDataList.indexOfFirst { it.recipename == "Lemon Rice" }
        TestApp.item(screen.recyclersearch, position).findViewById<View>(R.id.griditemcard).performClick()
        val started = shadowOf(screen).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, started.component!!.className)
        // The detail intent carries the recipe id and the recipe name as pageTitle.
        assertEquals("100010", started.getStringExtra("id"))
        assertEquals("Lemon Rice", started.getStringExtra("pageTitle"))
        assertTrue(TestApp.texts(TestApp.start(started).window.decorView).contains("Lemon Rice"))
    }

    @Test fun moreVideosOpensVideoSearchWithAllOfThem() {
        val screen = search("rice")
        // Position 0 is the videos row, and its more link passes the loaded videos on.
        TestApp.item(screen.recyclersearch, 0).findViewById<View>(R.id.recommendmoreTextview).performClick()
        val videos = TestApp.next(screen) as VideoSearchActivity
        assertEquals("rice", videos.supportActionBar!!.title)
        // The video search screen shows the same videos in the same order.
        assertEquals(screen.itemVideoDataList.map { it.storyurl }, videos.itemVideoDataList.map { it.storyurl })
        assertTrue(TestApp.texts(videos.recyclervideos).contains("Restaurant style egg fried rice"))
    }

    @Test fun anAmpersandStaysInTheQueryForRecipesAndVideos() {
        // The ampersand must reach the backend as part of the query instead of splitting it, so
        // that both pulao recipes match.
        assertEquals(setOf("Peas Pulao", "Vegetable Pulao"), recipes(search("peas & pulao")).toSet())
        assertEquals(2, search("kheer & mango").itemVideoDataList.size)
        val videos = TestApp.start(Intent(app, VideoSearchActivity::class.java).putExtra("search", "kheer & mango")) as VideoSearchActivity
        assertEquals(2, videos.itemVideoDataList.size)
    }

    @Test fun aQueryWithNoMatchShowsTheEmptyState() {
        val screen = search("zzqx")
        assertEquals(View.VISIBLE, screen.recyclersearch.visibility)
        // The list stays visible but shows no text at all.
        assertEquals(emptyList<String>(), TestApp.texts(screen.recyclersearch))
    }

    @Test fun withoutNetworkASearchSaysConnectionError() {
        val screen = TestApp.start(Intent(app, SearchActivity::class.java)) as SearchActivity
        // Only the search runs offline, since the screen was started while the backend was
        // reachable.
        TestApp.offline { search("rice", screen) }
        assertEquals(app.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<String>(), TestApp.texts(screen.recyclersearch))
    }
}
