/*
 * Follows a signed-in user's own recipes through the my-recipes grid, the add and edit form, the
 * detail screen and deletion. It checks both what the screens show and what the backend stores.
 * The myRecipes helper signs in a fresh email, opens the account screen and follows its
 * upload-recipe link to the grid. The names, open and fill helpers then drive the list and the
 * form. Some tests read or seed the backend directly by fetching URLs under server, and offline
 * cases run inside TestApp.offline.
 */
package com.welsabex.ricerecipes

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.UserProfileChangeRequest
import java.io.File
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MyRecipesTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use fetches the preferences again.
     */
    private val pref get() = app.getSharedPreferences("pref", Context.MODE_PRIVATE)
    /**
     * Base for direct backend calls; tests append the script name and query to it.
     */
    private val server = "https://recipes.example/hbrecipes2/commoncodes/"

    /** Signs [email] in with the auth stand-in and opens the account screen, which writes the prefs; then its "my recipes" link. */
    private fun myRecipes(name: String, email: String): MyRecipesGridActivity {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "rice-pass-9")
        FirebaseAuth.getInstance().currentUser!!.updateProfile(UserProfileChangeRequest.Builder().setDisplayName(name).build())
        val profile = TestApp.start(Intent(app, UserProfileActivity::class.java))
        profile.findViewById<View>(R.id.uploadrecipe).performClick()
        return TestApp.next(profile) as MyRecipesGridActivity
    }

    private fun names(list: RecyclerView): List<String> {
        // Lays the list out at 1080 by 1920 so its rows are bound before their texts are
        // collected.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return TestApp.texts(list)
    }

    private fun open(grid: MyRecipesGridActivity, position: Int = 0): MyRecipeDetailActivity {
        // Called only for its layout effect, so a holder exists at position before it is clicked.
        names(grid.myrecipeslist)
        grid.myrecipeslist.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.griditemcard).performClick()
        return TestApp.next(grid) as MyRecipeDetailActivity
    }

    private fun fill(add: AddMyRecipeActivity, name: String) {
        add.erecipename.setText(name)
        // Two ingredient lines, which the detail later counts as 2 items.
        add.eservings.setText("2")
        add.eduration.setText("25 mins")
        add.eingredients.setText("1 cup rice\n1 cup coconut milk")
        add.edirections.setText("Rinse the rice.\nCook it in the coconut milk.")
    }

    @Test fun addARecipeWithAPhotoThenOpenIt() {
        var grid = myRecipes("Kim", "kim@myrecipes.example")
        assertEquals(View.VISIBLE, grid.tv1.visibility)
        grid.buttonFloat.performClick()
        val add = TestApp.next(grid) as AddMyRecipeActivity
        fill(add, "Kim's Coconut Rice")
        add.calories.setText("350")
        add.nutrifacts.performClick()
        // Fills the first nutrition field and closes the dialog. The stored record later holds
        // this value as "9g<br>-".
        ShadowDialog.getLatestDialog().apply { findViewById<EditText>(R.id.titem1).setText("9g"); dismiss() }
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        add.btnimg.performClick()
        val photo = File(app.cacheDir, "rice.png")
        photo.outputStream().use { Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Returns the picture file to the form as if it had been picked.
        shadowOf(add).receiveResult(shadowOf(add).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        TestApp.settle(300)
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // The picked picture is copied under files/storage/img/<uid>, giving exactly one file for
        // one pick.
        assertEquals(1, File(app.filesDir, "storage/img/$uid").list()!!.size)
        add.create.performClick()
        TestApp.settle()

        // Saving returns to a new grid, which now lists just the added name and hides tv1.
        grid = TestApp.next(add) as MyRecipesGridActivity
        assertEquals(listOf("Kim's Coconut Rice"), names(grid.myrecipeslist))
        assertEquals(View.GONE, grid.tv1.visibility)
        val detail = open(grid)
        assertEquals("Kim's Coconut Rice", detail.recipenameTextview.text.toString())
        assertEquals("2", detail.sertext.text.toString())
        assertEquals("350", detail.calorytext.text.toString())
        assertEquals("2\n" + app.getString(R.string.items), detail.ingredientcount.text.toString())
        // Opening the detail counts as one view.
        assertEquals("1 " + app.getString(R.string.views), detail.recipeviewsTextview.text.toString())
        val id = detail.recipeId
        // Reads the stored record directly from the backend by the detail's recipeId. It must hold
        // the nutrition text, a file: image and the user's uid.
        val stored = URL(server + "myrecipedetail2.php?id=$id").readText()
        assertTrue(stored, stored.contains("9g<br>-") && stored.contains("file:") && stored.contains(uid))
    }

    @Test fun theDetailTogglesFavouriteSharesAndPrintsForPremium() {
        var grid = myRecipes("Lou", "lou@myrecipes.example")
        // Adds a recipe over HTTP without the form, with <br> encoded in the ingredients and
        // directions. The grid is then restarted so it reloads and lists it.
        URL(server + "addrecipe.php?email=lou%40myrecipes.example&recipename=Lou%27s+Pulao&servings=3&duration=30+mins" +
                "&ingredients=rice%3Cbr%3Epeas&directions=Boil+the+water%3Cbr%3E+Add+the+rice.").readText()
        grid.finish()
        grid = TestApp.start(Intent(app, MyRecipesGridActivity::class.java)) as MyRecipesGridActivity
        var detail = open(grid)
        // A <br> followed by a space in the directions shows as a blank line between the steps.
        assertEquals("Boil the water\n\nAdd the rice.", detail.directionsTextview.text.toString())
        val id = detail.recipeId.toInt()
        val db = DatabaseHandler(app)
        // The first click stores a local favourite and raises the backend favcount to 1. The
        // second click brings the local count back to 0.
        detail.favoriteImageview.performClick()
        TestApp.settle(300)
        assertEquals(1, db.getFavoriteCount(id))
        assertTrue(URL(server + "myrecipedetail2.php?id=$id").readText().contains("\"favcount\":\"1\""))
        detail.favoriteImageview.performClick()
        TestApp.settle(300)
        assertEquals(0, db.getFavoriteCount(id))

        detail.sharerecipeLinearlayout.performClick()
        // Sharing goes through a chooser, and the real share intent is its EXTRA_INTENT. Its text
        // starts with the name and three newlines.
        val shared = shadowOf(detail).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Lou's Pulao\n\n\n"))

        // For a non-premium user, print shows purchase_to_use and opens PurchaseActivity instead.
        detail.printLinearlayout.performClick()
        assertEquals(PurchaseActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
        assertEquals(app.getString(R.string.purchase_to_use), ShadowToast.getTextOfLatestToast())

        pref.edit().putInt("premiumuser", 1).commit()
        // With premiumuser at 1, a fresh detail from the same intent prints by loading HTML into
        // its WebView. The apostrophe in the name comes out escaped, and no activity is started.
        detail = TestApp.start(detail.intent) as MyRecipeDetailActivity
        detail.printLinearlayout.performClick()
        TestApp.settle()
        val page = shadowOf(detail.mWebView!!).lastLoadDataWithBaseURL.data
        assertTrue(page, page.contains("Lou&#39;s Pulao") && page.contains("INGREDIENTS REQUIRED"))
        assertNull(shadowOf(detail).nextStartedActivity)
    }

    @Test fun editChangesTheRecipeAndDeleteRemovesIt() {
        var grid = myRecipes("Max", "max@myrecipes.example")
        grid.buttonFloat.performClick()
        val add = TestApp.next(grid) as AddMyRecipeActivity
        fill(add, "Max's Jeera Rice")
        add.create.performClick()
        TestApp.settle()
        grid = TestApp.next(add) as MyRecipesGridActivity
        var detail = open(grid)
        // Edit opens the form filled with the saved values. Saving it leaves the grid with only
        // the new name, so editing replaces the recipe rather than adding one.
        detail.recipeedit.performClick()
        val edit = TestApp.next(detail) as AddMyRecipeActivity
        assertEquals("Max's Jeera Rice", edit.erecipename.text.toString())
        assertEquals("1 cup rice\n1 cup coconut milk", edit.eingredients.text.toString())
        edit.erecipename.setText("Max's Cumin Rice")
        edit.create.performClick()
        TestApp.settle()
        grid = TestApp.next(edit) as MyRecipesGridActivity
        assertEquals(listOf("Max's Cumin Rice"), names(grid.myrecipeslist))

        detail = open(grid)
        // Delete shows recipe_deleted and returns to a grid that is empty, with tv1 visible.
        detail.recipedelete.performClick()
        TestApp.settle()
        assertEquals(app.getString(R.string.recipe_deleted), ShadowToast.getTextOfLatestToast())
        grid = TestApp.next(detail) as MyRecipesGridActivity
        assertEquals(View.VISIBLE, grid.tv1.visibility)
        assertEquals(emptyList<String>(), names(grid.myrecipeslist))
    }

    @Test fun anEmptyNameIsRefusedAndAFailedSaveKeepsTheForm() {
        val grid = myRecipes("Ned", "ned@myrecipes.example")
        grid.buttonFloat.performClick()
        val add = TestApp.next(grid) as AddMyRecipeActivity
        fill(add, "")
        // An empty name is refused with fill_fields. The form stays open and nothing is started.
        add.create.performClick()
        TestApp.settle(300)
        assertEquals(app.getString(R.string.fill_fields), ShadowToast.getTextOfLatestToast())
        assertFalse(add.isFinishing)
        assertNull(shadowOf(add).nextStartedActivity)

        fill(add, "Ned's Rice")
        // A save that fails offline shows connection_error as a toast and keeps the form open with
        // its entries.
        TestApp.offline { add.create.performClick(); TestApp.settle() }
        assertEquals(app.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast())
        assertFalse(add.isFinishing)
        assertNull(shadowOf(add).nextStartedActivity)
    }

    @Test fun withoutTheBackendTheListAndTheDetailShowAConnectionError() {
        // Stores an email without signing in, so the grid has an account to load for.
        pref.edit().putString("email", "ola@myrecipes.example").commit()
        TestApp.offline {
            // Offline, the grid shows the connection-error dialog.
            TestApp.start(Intent(app, MyRecipesGridActivity::class.java))
            assertEquals(app.getString(R.string.connection_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
            // a recipe opened from the home stories keeps its frompage when retried
            val detail = TestApp.start(Intent(app, MyRecipeDetailActivity::class.java).putExtra("url", server + "myrecipedetail2.php?id=1001")
                    .putExtra("id", "1001").putExtra("pageTitle", "x").putExtra("frompage", "home"))
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals(app.getString(R.string.connection_error), shadowOf(dialog).message.toString())
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            TestApp.settle(100)
            assertEquals("home", shadowOf(detail).nextStartedActivity.getStringExtra("frompage"))
        }
    }
}
