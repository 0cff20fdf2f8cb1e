/*
 * Follows one recipe through the favourites list. It is favourited on the detail screen, then
 * listed, then opened offline from the saved copy, and finally unfavourited from there.
 */
package com.welsabex.ricerecipes

import android.content.Context
import android.content.Intent
import android.view.View
import java.net.URL
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FavoritesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before fun setUp() {
        app.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putString("lang", "en").putString("region", "NA").commit()
    }

    private fun detail(id: String) = TestApp.start(Intent(app, DetailActivity::class.java)
        .putExtra("url", "https://recipeportal.example/hbrecipes/commoncodes/searchdetails4.php?id=$id&lang=en")
        .putExtra("id", id).putExtra("lang", "en").putExtra("pageTitle", "Recipe")) as DetailActivity

    private fun favorites() = TestApp.start(Intent(app, FavoritesActivity::class.java)) as FavoritesActivity

    private fun backendFavs(id: String) = JSONObject(URL("https://recipe-server.example/hbrecipes/commoncodes/searchdetails4.php?id=$id").readText())
        .getJSONArray("data").getJSONObject(0).getString("fav").toInt()

    @Test fun savedRecipeOpensOfflineAndUnfavouriteEmptiesTheList() {
        // tv1 is visible while no favourite is saved and gone once one is.
        assertEquals(View.VISIBLE, favorites().tv1.visibility)
        // The backend count before favouriting, used to check that the unfavourite below restores
        // it.
        val favs = backendFavs("100002")
        detail("100002").favoriteImageview.performClick()
        TestApp.settle(500)

        val list = favorites()
        assertEquals(View.GONE, list.tv1.visibility)
        assertEquals(listOf("Chicken Biryani"), TestApp.texts(list.favoritelist))

        // offline returns the block's value, so the opened screen can be used after the network is
        // back.
        val saved = TestApp.offline {
            list.favoritelist.getChildAt(0).performClick()
            // Opening a favourite starts FavoriteDetailActivity, which fills its views with no
            // network.
            TestApp.next(list) as FavoriteDetailActivity
        }
        assertEquals("Chicken Biryani", saved.toolbar.title)
        assertEquals(listOf("Chicken Biryani", "60 mins", "4", "520"),
            listOf(saved.recipenameTextview, saved.durationTextview, saved.sertext, saved.calorytext).map { it.text.toString() })
        assertTrue(saved.ingredientcount.text.startsWith("9\n"))
        assertTrue(saved.directionsTextview.text.startsWith("Marinate the chicken"))

        saved.favoriteImageview.performClick()
        TestApp.settle(500)
        // Unfavouriting here closes the screen and takes back the backend increment.
        assertTrue(saved.isFinishing)
        assertEquals(favs, backendFavs("100002"))
        // A fresh list screen shows tv1 again, so the favourite is gone locally too.
        assertEquals(View.VISIBLE, favorites().tv1.visibility)
    }
}
