/*
 * Opens GridActivity the way a home category tile does and checks the recipes the backend returns.
 * The first test covers the first card's name and image, paging to 21 distinct recipes, sorting by
 * favourite count through the sort dialog, and opening a recipe. The second test covers an empty
 * category's toast, an offline read answered from an earlier fetch, and the retry button of the
 * connection-error dialog. setUp stores "en" and "NA" as language and region before each test.
 */
package com.welsabex.ricerecipes

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
class GridTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before fun setUp() {
        app.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putString("lang", "en").putString("region", "NA").commit()
    }

    /** The grid a category tile opens (RecyclerHomeAdapter.itemclick). */
    private fun category(name: String) = TestApp.start(Intent(app, GridActivity::class.java)
        .putExtra("url", "https://recipe-host.example/hbrecipes/commoncodes/recipegrid.php?category=${name.replace(" ", "%20")}&lang=en&region=NA")
        .putExtra("pageTitle", name).putExtra("sortable", "yes")) as GridActivity

    /**
     * Drops entries whose id is "-", so only real recipes are counted and compared.
     */
    private fun recipes(grid: GridActivity) = grid.itemGridDataList.filter { it.id != "-" }

    /**
     * Only children that hold a recipename view count as cards. Since these are the laid-out
     * children, the result is what is on screen.
     */
    private fun shownCards(grid: GridActivity) = (0 until grid.gridlist.childCount).map { grid.gridlist.getChildAt(it) }
        .filter { it.findViewById<TextView>(R.id.recipename) != null }

    @Test fun categoryGridPagesSortsAndOpensARecipe() {
        var grid = category("Everyday Rice")
        assertEquals("Everyday Rice", grid.toolbar.title)
        val first = shownCards(grid).first()
        assertEquals(recipes(grid)[0].recipename, first.findViewById<TextView>(R.id.recipename).text.toString())
        assertNotNull(first.findViewById<ImageView>(R.id.image).drawable)

        // Scrolling to the last entry loads the next page. After settling, 21 entries with 21
        // distinct ids show that the page was appended without duplicates.
        grid.gridlist.scrollToPosition(grid.itemGridDataList.size - 1)
        TestApp.settle()
        assertEquals(21, recipes(grid).map { it.id }.toSet().size)
        assertEquals(21, recipes(grid).size)

        grid.sortbtn.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // radio3 stores sortorder 2 and the grid starts a new instance of itself, so the sorted
        // grid is taken as the next activity.
        dialog.findViewById<RadioButton>(R.id.radio3).performClick()
        assertEquals(2, app.getSharedPreferences("pref", Context.MODE_PRIVATE).getInt("sortorder", 0))
        grid = TestApp.next(grid) as GridActivity
        // favcount is held as text, so it is turned into Int before it is compared with its
        // descending sort.
        val favs = recipes(grid).map { it.favcount.toInt() }
        assertEquals(favs.sortedDescending(), favs)

        val card = shownCards(grid).first()
        card.findViewById<android.view.View>(R.id.griditemcard).performClick()
        val detail = TestApp.next(grid) as DetailActivity
        assertEquals(recipes(grid)[0].recipename, detail.recipenameTextview.text.toString())
    }

    @Test fun emptyCategoryToastsAndOfflineShowsTheCacheElseOffersRetry() {
        // A category with no recipes leaves the list empty and shows the no_result toast.
        assertTrue(recipes(category("Nothing")).isEmpty())
        assertEquals(app.getString(R.string.no_result), ShadowToast.getTextOfLatestToast())
        // Khichdi is fetched online first so that the offline block has a copy to fall back on.
        val khichdi = recipes(category("Khichdi")).map { it.recipename }

        TestApp.offline {
            // Offline, the same category yields the same names in the same order.
            assertEquals(khichdi, recipes(category("Khichdi")).map { it.recipename })
            // Pulao was never fetched, so offline it has no copy and shows the connection-error
            // dialog.
            val pulao = category("Pulao")
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals(app.getString(R.string.connection_error), shadowOf(dialog).message)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            TestApp.settle(300)
            // The positive button finishes this grid and starts another with the same url.
            assertTrue(pulao.isFinishing)
            assertEquals(pulao.intent.getStringExtra("url"), shadowOf(pulao).nextStartedActivity.getStringExtra("url"))
        }
    }
}
