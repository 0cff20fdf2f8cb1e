/*
 * Checks DetailActivity as a grid card opens it and follows each action it hands on: favourites,
 * saved ingredients, tags, sharing, reporting, reviews and printing. Favourite changes are checked
 * both in the local DatabaseHandler and in the backend's own fav field. The broken-record tests
 * seed the offline store under the detail URL, and the screen reads that entry instead of the
 * server's reply.
 */
package com.welsabex.ricerecipes

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import java.net.URL
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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
class DetailTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("pref", Context.MODE_PRIVATE)

    @Before fun setUp() {
        prefs.edit().putString("lang", "en").putString("region", "NA").commit()
    }

    /** The detail screen a grid card opens (RecyclerGridAdapter.itemclick). */
    private fun detail(id: String) = TestApp.start(Intent(app, DetailActivity::class.java)
        .putExtra("url", "https://recipeportal.example/hbrecipes/commoncodes/searchdetails4.php?id=$id&lang=en")
        .putExtra("id", id).putExtra("lang", "en").putExtra("pageTitle", "Recipe")) as DetailActivity

    /**
     * Reads the current fav count for the id straight from the backend, from the first object of
     * its data array. fav arrives as a string, so it is parsed with toInt.
     */
    private fun backendFavs(id: String) = JSONObject(URL("https://recipe-server.example/hbrecipes/commoncodes/searchdetails4.php?id=$id").readText())
        .getJSONArray("data").getJSONObject(0).getString("fav").toInt()

    private fun started(from: DetailActivity) = shadowOf(from).nextStartedActivity

    @Test fun detailShowsTheRecipeAndHandsOnToFavouritesListTagsShareReportAndComments() {
        val d = detail("100001")
        assertEquals("Vegetable Biryani", d.recipenameTextview.text.toString())
        assertNotNull(d.recipeImageview.drawable)
        // Checks duration, servings and calories, in that order.
        assertEquals(listOf("45 mins", "4", "380"), listOf(d.durationTextview, d.sertext, d.calorytext).map { it.text.toString() })
        // Each count view starts with the number and a line break, for example 10 for ingredients
        // and 4 for directions.
        assertTrue(d.ingredientcount.text.startsWith("10\n") && d.directioncount.text.startsWith("4\n"))
        // Directions are joined by a blank line.
        assertTrue(d.directionsTextview.text.startsWith("Soak the rice for 30 minutes.\n\nFry the onion"))
        assertEquals(listOf("#Vegetarian", "#Spicy", "#Dinner"), TestApp.texts(d.tag_group))
        assertEquals("Chef Anita", d.authernametext.text.toString())
        d.nutrifactsLinearlayout.performClick()
        assertEquals("14g", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.titem1).text.toString())

        val db = DatabaseHandler(app)
        // Taken before the click, so the backend check below is relative to whatever count is
        // already there.
        val favs = backendFavs("100001")
        d.favoriteImageview.performClick()
        TestApp.settle(500)
        // One click saves the recipe locally and adds one on the backend. A second click undoes
        // both.
        assertEquals(1, db.getFavoriteCount(100001))
        assertEquals(favs + 1, backendFavs("100001"))
        d.favoriteImageview.performClick()
        TestApp.settle(500)
        assertEquals(0, db.getFavoriteCount(100001))
        assertEquals(favs, backendFavs("100001"))

        d.ingredientlist.getChildAt(0).performClick()
        // Clicking the first ingredient row stores that ingredient for the recipe in the database.
        assertEquals(1, db.ingredientCount("100001", "2 cups basmati rice"))
        // the row recycled for an ingredient not on the list shows the add icon again
        val row = d.ingredientlist.findViewHolderForAdapterPosition(0)!!
        (d.ingredientlist.adapter as RecyclerDetailIngredientAdapter).onBindViewHolder(row, 1)
        assertEquals(R.drawable.add, shadowOf(row.itemView.findViewById<ImageView>(R.id.ingredientImageview).drawable).createdFromResId)

        d.tag_group.getChildAt(0).performClick()
        // A tag opens GridActivity titled with the tag, and its list includes this recipe.
        val tagGrid = TestApp.next(d) as GridActivity
        assertEquals("#Vegetarian", tagGrid.toolbar.title)
        assertTrue(tagGrid.itemGridDataList.any { it.recipename == "Vegetable Biryani" })

        d.sharerecipeLinearlayout.performClick()
        // Sharing starts a chooser, and the text to share sits in the wrapped intent under
        // EXTRA_INTENT.
        val share = started(d).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared text starts with the name, three line breaks and an underlined Ingredients
        // heading, then gives one ingredient per paragraph.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Vegetable Biryani\n\n\nIngredients\n__________\n\n2 cups basmati rice\n\n"))

        d.reportproblemText.performClick()
        val report = ShadowAlertDialog.getLatestAlertDialog()
        report.findViewById<RadioButton>(R.id.radio5).performClick()
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestApp.settle(500)
        // Compared with a literal text, not with a string resource.
        assertEquals("Details reported. Thank you.", ShadowToast.getTextOfLatestToast())

        // These two prefs are enough for the review link to treat the user as signed in.
        prefs.edit().putString("displayname", "Dee").putString("email", "dee@cooks.example").commit()
        d.writereview.performClick()
        val review = started(d)
        assertEquals(CommentsActivity::class.java.name, review.component!!.className)
        assertEquals("100001", review.getStringExtra("recipeid"))
    }

    @Test fun printIsForPremiumUsersAndReviewsNeedSignIn() {
        var d = detail("100003")
        d.printLinearlayout.performClick()
        // Without premiumuser, print sends the user to PurchaseActivity with a toast.
        assertEquals(PurchaseActivity::class.java.name, started(d).component!!.className)
        assertEquals(app.getString(R.string.purchase_to_use), ShadowToast.getTextOfLatestToast())
        d.writereview.performClick()
        assertEquals(UserProfileActivity::class.java.name, started(d).component!!.className)
        assertEquals(app.getString(R.string.sign_in_to_review), ShadowToast.getTextOfLatestToast())

        // premiumuser is read as an int, and 1 makes print start no other screen.
        prefs.edit().putInt("premiumuser", 1).commit()
        d = detail("100003")
        d.printLinearlayout.performClick()
        TestApp.settle(500)
        assertNull(started(d))
    }

    @Test fun aRecipeWithNoAuthorOrNoCompleteRecordStillOpens() {
        val db = DatabaseHandler(app)
        val url = "https://recipeportal.example/hbrecipes/commoncodes/searchdetails4.php?id=%s&lang=en"
        // Touches TestApp.backend before the direct URL read on the next line.
        TestApp.backend
        // Seeds the offline store under the exact detail URL with the backend's reply, after the
        // regex blanks its auther value.
        db.addOfflinestore(url.format("100002"), URL(url.format("100002")).readText().replace(Regex("\"auther\":\"[^\"]*\""), "\"auther\":\"\""))
        val d = detail("100002")
        assertEquals(android.view.View.VISIBLE, d.detailcontentRelativelayout.visibility)
        assertEquals("", d.authernametext.text.toString())

        // A record whose name is a number and whose second entry is empty leaves the content
        // hidden.
        db.addOfflinestore(url.format("100006"), "{\"data\":[{\"fav\":\"3\",\"name\":7},{}],\"photosdata\":[{}]}")
        assertEquals(android.view.View.GONE, detail("100006").detailcontentRelativelayout.visibility)
    }

    @Test fun offlineDetailOffersRetryOfTheSameRecipe() {
        TestApp.offline {
            val d = detail("100004")
            assertEquals(android.view.View.GONE, d.detailcontentRelativelayout.visibility)
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals(app.getString(R.string.connection_error), shadowOf(dialog).message)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            TestApp.settle(300)
            val retry = started(d)
            // Retry restarts the screen with the same url and id extras.
            assertEquals(listOf(d.intent.getStringExtra("url"), "100004"), listOf(retry.getStringExtra("url"), retry.getStringExtra("id")))
        }
    }
}
