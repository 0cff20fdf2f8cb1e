/*
 * Drives the ingredient picker screen under Robolectric and checks four things: the grouped
 * ingredient grid loads, picks fill a tray of at most five, the find button hands the picks to
 * GridActivity, and a failed load offers a retry. Each test starts a fresh RecipeStoreActivity
 * through TestApp.start, which waits for background requests to finish. That wait means fields
 * such as itemKitchenStoreDataList are already filled when the assertions read them.
 */
package com.welsabex.ricerecipes

import android.app.AlertDialog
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RecipeFinderTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before fun setUp() {
        // English and region IN are stored before each test, so the screen builds its requests
        // with lang=en, which the URL check in the find test relies on. commit writes
        // synchronously, so the values are in place before the activity starts.
        app.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putString("lang", "en").putString("region", "IN").commit()
    }

    private fun finder() = TestApp.start(Intent(app, RecipeStoreActivity::class.java)) as RecipeStoreActivity

    /** Taps the ingredient [ing] in the picker grid. */
    private fun pick(finder: RecipeStoreActivity, ing: String) {
        // Looks the position up by the ing key in the data list rather than by on-screen text, so
        // lowercase keys like "onion" find the row shown as Onion. An unknown key gives -1, and
        // TestApp.item then fails on it.
        val position = finder.itemKitchenStoreDataList.indexOfFirst { it.ing == ing }
        TestApp.item(finder.list, position).findViewById<View>(R.id.griditemcard).performClick()
        // Idling runs the click's main-thread work, such as the toast and the tray update, before
        // the next pick or assertion.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * single() fails the test unless each tray row shows exactly one non-blank text.
     */
    private fun tray(finder: RecipeStoreActivity) = (0 until finder.bottomlist.adapter!!.itemCount).map { TestApp.texts(TestApp.item(finder.bottomlist, it)).single() }

    @Test fun theIngredientGroupsLoadFromTheBackend() {
        val finder = finder()
        assertEquals(listOf("Vegetables", "Onion", "Tomato"), TestApp.texts(finder.list).take(3))
        // Group headers are the rows whose ing is "title", and their indices fix each group's
        // size. For example, headers at 0 and 10 leave rows 1 to 9, nine vegetables.
        val groups = finder.itemKitchenStoreDataList.indices.filter { finder.itemKitchenStoreDataList[it].ing == "title" }
        assertEquals(listOf(0, 10, 16, 21, 27), groups)
        assertEquals(listOf("Vegetables", "Fruits", "Non-veg", "Other", "Preference"), groups.map { TestApp.texts(TestApp.item(finder.list, it)).single() })
        assertEquals("Moong Dal", TestApp.texts(TestApp.item(finder.list, 26)).single())
        // The find button stays hidden while nothing is picked.
        assertEquals(View.GONE, finder.find_recipe.visibility)
    }

    @Test fun pickedIngredientsFillTheTrayUpToFiveAndCanBeRemoved() {
        val finder = finder()
        // The second onion pick is refused with the already_added toast and leaves the tray at two
        // items.
        for (ing in listOf("onion", "tomato", "onion")) pick(finder, ing)
        assertEquals(app.getString(R.string.already_added), ShadowToast.getTextOfLatestToast())
        // Lemon, chicken and ghee bring the tray to five, so vegan, the fourth pick, is refused
        // with cannot_add_more.
        for (ing in listOf("lemon", "chicken", "ghee", "vegan")) pick(finder, ing)
        assertEquals(app.getString(R.string.cannot_add_more), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Onion", "Tomato", "Lemon", "Chicken", "Ghee"), tray(finder))
        assertEquals(View.VISIBLE, finder.find_recipe.visibility)

        // Closing position 1 drops Tomato, and the items after it move up one place.
        TestApp.item(finder.bottomlist, 1).findViewById<View>(R.id.closebuttonImageview).performClick()
        assertEquals(listOf("Onion", "Lemon", "Chicken", "Ghee"), tray(finder))
        // Closing item 0 four times empties the four-item tray, after which the tray holder and
        // the find button both hide.
        repeat(4) { TestApp.item(finder.bottomlist, 0).findViewById<View>(R.id.closebuttonImageview).performClick() }
        assertEquals(0, finder.bottomlist.adapter!!.itemCount)
        assertEquals(View.GONE, finder.bottomReyclerviewholder.visibility)
        assertEquals(View.GONE, finder.find_recipe.visibility)
    }

    @Test fun findOpensTheGridOfRecipesThatUseThePickedIngredients() {
        val finder = finder()
        pick(finder, "mango")
        pick(finder, "coconut")
        finder.find_recipe.performClick()
        val started = shadowOf(finder).nextStartedActivity
        assertEquals(GridActivity::class.java.name, started.component!!.className)
        // Picks are joined in the order they were made, each followed by a bar, and the language
        // from prefs is appended.
        assertTrue(started.getStringExtra("url")!!.contains("fridgeprocess2.php?obj=mango|coconut|&lang=en"))
        val grid = TestApp.start(started) as GridActivity
        assertEquals("Mango Sticky Rice", TestApp.texts(grid.gridlist).first())
    }

    @Test fun withoutNetworkTheFinderOffersRetryOnItself() {
        // While offline holds the backend setting at an unreachable port, the screen's first load
        // fails and shows the connection_error dialog.
        val finder = TestApp.offline { finder() }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.connection_error), shadowOf(dialog).message.toString())
        // The positive button restarts RecipeStoreActivity itself. The restarted screen is started
        // after offline has restored the setting, so it loads normally.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val retry = shadowOf(finder).nextStartedActivity
        assertEquals(RecipeStoreActivity::class.java.name, retry.component!!.className)
        assertEquals(listOf("Vegetables", "Onion", "Tomato"), TestApp.texts(TestApp.start(retry).findViewById(R.id.list)).take(3))
    }
}
