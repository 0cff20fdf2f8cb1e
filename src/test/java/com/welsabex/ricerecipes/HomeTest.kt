/*
 * Checks the home screen against the backend's content: category tiles, named sections, a personal
 * list tied to the device id, and visible stories. It then follows the new-arrivals card, the
 * first category and a story's watch button into the screens they open. The second test points the
 * backend setting at an address the app cannot fetch from. Without an earlier fetch, home raises
 * the connection-error dialog; after one good start, it shows the cached copy and no dialog.
 * Before each test, the returning-user setup stores language, region, and the welcome and
 * first-install flags.
 */
package com.welsabex.ricerecipes

import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.Button
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.welsabex.ricerecipes.backend.BackendServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("pref", Context.MODE_PRIVATE)

    @Before fun returningUser() {
        prefs.edit().putString("lang", "en").putString("region", "NA").putInt("welcome_done", 1).putInt("firstinstall", 1).commit()
    }

    @Test fun homeShowsBackendContentAndOpensCategoriesAndStories() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "ann-device-0001") // a device whose user has a favourite
        val home = TestApp.start(Intent(app, HomeActivity::class.java)) as HomeActivity
        val texts = TestApp.texts(home.window.decorView)
        assertTrue(texts.containsAll(listOf("Biryani", "Pulao", "Festive Rice Picks", "New Arrivals")))
        assertTrue(home.itemHomePersonalList.isNotEmpty())
        assertTrue(texts.contains(home.itemHomePersonalList[0].ptitle))
        listOf(home.story2, home.story3, home.story4, home.story5).forEach { assertEquals(View.VISIBLE, it.visibility) }

        home.card1.performClick()
        val arrivals = TestApp.next(home)
        assertTrue((arrivals as GridActivity).gridlist.adapter!!.itemCount > 0)

        // Clicks the card inside the first row of recyclerhome, which opens that category's grid
        // of recipes.
        home.findViewById<RecyclerView>(R.id.recyclerhome).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<CardView>(R.id.homeitemcard).performClick()
        val grid = TestApp.next(home)
        assertTrue(TestApp.texts(grid.window.decorView).containsAll(listOf("Vegetable Biryani", "Egg Biryani")))

        // story5 opens a dialog about the first entry of itemHomeUserRecipesStoriesList. Its
        // watchvideo button opens that recipe in MyRecipeDetailActivity.
        home.story5.performClick()
        val story = ShadowDialog.getLatestDialog()
        assertTrue(TestApp.texts(story.window!!.decorView).contains(home.itemHomeUserRecipesStoriesList[0].name))
        story.findViewById<Button>(R.id.watchvideoButton).performClick()
        val recipe = TestApp.next(home)
        assertTrue(recipe is MyRecipeDetailActivity)
        assertTrue(TestApp.texts(recipe.window.decorView).contains(home.itemHomeUserRecipesStoriesList[0].name))
    }

    @Test fun homeWithoutNetworkShowsConnectionErrorOrTheCachedCopy() {
        // Accessed only for its effect, so the setting is in place before it is read and saved on
        // the next line.
        TestApp.backend
        val backend = System.getProperty(BackendServer.SETTING)
        val intent = Intent(app, HomeActivity::class.java)
        try {
            // From here on, home cannot reach the backend, as the connection-error assertion below
            // confirms.
            System.setProperty(BackendServer.SETTING, "127.0.0.1:1")
            val offline = TestApp.start(intent)
            assertEquals(app.getString(R.string.connection_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
            assertTrue(TestApp.texts(offline.window.decorView).none { it == "Biryani" })

            System.setProperty(BackendServer.SETTING, backend)
            // One start with the working setting fills the cache. The dialog record is then reset
            // so the later null check sees only the cached start.
            TestApp.start(intent)
            ShadowAlertDialog.reset()
            System.setProperty(BackendServer.SETTING, "127.0.0.1:1")
            val cached = TestApp.start(intent)
            assertTrue(TestApp.texts(cached.window.decorView).contains("Biryani"))
            assertEquals(null, ShadowAlertDialog.getLatestAlertDialog())
        } finally {
            // Restores the saved setting even when an assertion fails, so later tests reach the
            // backend again.
            System.setProperty(BackendServer.SETTING, backend)
        }
    }
}
