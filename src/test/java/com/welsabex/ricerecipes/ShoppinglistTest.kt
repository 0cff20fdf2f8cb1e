/*
 * Covers the shopping list. Ingredients tapped in DetailActivity are stored per recipe, and
 * ShoppinglistActivity shows them grouped by recipe, with the personal list last. Each group's
 * popup menu can view, share or delete that list. Personal items are added through the floating
 * button's dialog, and can be crossed out, restored or deleted. Steps that end in TestApp.next
 * show that the screen starts itself again to show the change.
 */
package com.welsabex.ricerecipes

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Paint
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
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
class ShoppinglistTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before fun setUp() {
        app.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putString("lang", "en").putString("region", "NA").commit()
    }

    /**
     * The detail screen is opened directly, with the id both in the URL and as an extra.
     */
    private fun detail(id: String) = TestApp.start(Intent(app, DetailActivity::class.java)
        .putExtra("url", "https://recipeportal.example/hbrecipes/commoncodes/searchdetails4.php?id=$id&lang=en")
        .putExtra("id", id).putExtra("lang", "en").putExtra("pageTitle", "Recipe")) as DetailActivity

    private fun shoppinglist() = TestApp.start(Intent(app, ShoppinglistActivity::class.java)) as ShoppinglistActivity

    /**
     * Each direct child of the shoppinglist view is one list, in display order.
     */
    private fun lists(s: ShoppinglistActivity) = (0 until s.shoppinglist.childCount).map { s.shoppinglist.getChildAt(it) }

    /**
     * Only the item rows that are currently laid out are returned, which is enough for the short
     * lists here.
     */
    private fun items(list: View) = list.findViewById<RecyclerView>(R.id.ingredientlist).let { r -> (0 until r.childCount).map { r.getChildAt(it) as View } }

    private fun addPersonal(s: ShoppinglistActivity, text: String) {
        s.shoppinglistButtonFloat.performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.findViewById<EditText>(R.id.ingredient).setText(text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // settle(300) waits for the item to be saved and shown.
        TestApp.settle(300)
    }

    /** Picks [item] in the options popup of the list shown at [index]. */
    private fun option(s: ShoppinglistActivity, index: Int, item: Int) {
        lists(s)[index].findViewById<View>(R.id.popupmenu).performClick()
        // The popup's content may be the ListView itself or a group wrapping it, so both shapes
        // are handled.
        val menu = shadowOf(app).latestPopupWindow.contentView.let { it as? ListView ?: (it as android.view.ViewGroup).getChildAt(0) as ListView }
        // Finds the row by menu item id instead of by position. first throws if no row has that
        // id.
        val position = (0 until menu.adapter.count).first { (menu.adapter.getItem(it) as android.view.MenuItem).itemId == item }
        menu.performItemClick(null, position, 0)
    }

    @Test fun ingredientsFromDetailsShowByRecipeWithAPersonalItemAndViewOpensTheRecipe() {
        val biryani = detail("100001")
        // Rows 0 and 2 of one recipe and row 0 of another are added. The expected list shows them
        // under their recipe names, in the order they were added.
        biryani.ingredientlist.getChildAt(0).performClick()
        biryani.ingredientlist.getChildAt(2).performClick()
        detail("100002").ingredientlist.getChildAt(0).performClick()

        val s = shoppinglist()
        addPersonal(s, "Milk")
        assertEquals(listOf("Vegetable Biryani", "2 cups basmati rice", "1 carrot, chopped", "Chicken Biryani", "500 g chicken",
            getString(R.string.personal_shopping_list), "Milk"), TestApp.texts(s.shoppinglist))

        // The view entry of list 0 opens that recipe's detail screen.
        option(s, 0, R.id.view)
        val opened = TestApp.next(s) as DetailActivity
        assertEquals("Vegetable Biryani", opened.recipenameTextview.text.toString())
    }

    private fun getString(id: Int) = app.getString(id)

    @Test fun emptyItemIsRefusedItemsCrossOutUndoOrDeleteAndAListSharesAndDeletes() {
        var s = shoppinglist()
        // An empty entry is refused with the type_something toast, and the tv1 notice stays
        // visible because nothing was added.
        addPersonal(s, "")
        assertEquals(getString(R.string.type_something), ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, s.tv1.visibility)
        addPersonal(s, "Milk")
        addPersonal(s, "Eggs")

        fun milk() = items(lists(s)[0]).first { TestApp.texts(it) == listOf("Milk") }
        fun struck() = milk().findViewById<TextView>(R.id.ingredientTextview).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0
        // The first tap on an item crosses it out by setting the strike-through paint flag.
        milk().performClick()
        TestApp.settle(200)
        assertTrue(struck())
        // Tapping a crossed-out item opens a dialog, and its negative button restores the item.
        milk().performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        TestApp.settle(200)
        assertTrue(!struck())
        milk().performClick()
        TestApp.settle(200)
        milk().performClick()
        // The positive button deletes the crossed-out item, and the screen restarts without it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestApp.settle(200)
        s = TestApp.next(s) as ShoppinglistActivity
        assertEquals(listOf(getString(R.string.personal_shopping_list), "Eggs"), TestApp.texts(s.shoppinglist))

        option(s, 0, R.id.share)
        val share = shadowOf(s).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared text starts with the list title, a line of underscores and a blank line,
        // followed by each item and a blank line.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith(getString(R.string.personal_shopping_list) + "\n_________\n\nEggs\n\n"))
        // Deleting the only remaining list restarts the screen into its empty state, with tv1
        // shown and no lists.
        option(s, 0, R.id.delete)
        s = TestApp.next(s) as ShoppinglistActivity
        assertEquals(View.VISIBLE, s.tv1.visibility)
        assertEquals(0, s.shoppinglist.childCount)
    }
}
