/*
 * Exercises CommentsActivity both as the reviews of one recipe and as the community board. The
 * signed-in user is set up directly rather than through the account screen. Rows are read from
 * commentslist counting only visible children, so a comment the screen hides counts as not shown
 * even while it stays in itemCommentDataList.
 */
package com.welsabex.ricerecipes

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CommentsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before fun setUp() {
        // Every test starts from English with region NA.
        app.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putString("lang", "en").putString("region", "NA").commit()
    }

    /** Signs in as the account screen leaves it: a Firebase user and its details in prefs. */
    private fun signIn(email: String, name: String) {
        // Creating the user also signs it in, so currentUser is set on the next line.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1")
        val user = FirebaseAuth.getInstance().currentUser!!
        app.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putString("email", user.email).putString("uid", user.uid)
            .putString("displayname", name).putString("photourl", "https://app-host.example/images/default.jpg").commit()
    }

    private fun comments(frompage: String, recipeid: String? = null) = TestApp.start(Intent(app, CommentsActivity::class.java)
        .putExtra("frompage", frompage).putExtra("recipeid", recipeid)) as CommentsActivity

    /**
     * Hidden rows are dropped, so a reported comment counts as gone.
     */
    private fun rows(c: CommentsActivity) = (0 until c.commentslist.childCount).map { c.commentslist.getChildAt(it) }
        .filter { it.visibility == View.VISIBLE }

    /**
     * Throws NoSuchElementException when no visible row shows the message, which fails the test at
     * that point.
     */
    private fun row(c: CommentsActivity, msg: String) = rows(c).first { msg in TestApp.texts(it) }

    private fun shown(c: CommentsActivity) = rows(c).flatMap { TestApp.texts(it) }

    @Test fun signedInUserPostsDeletesAndReportsReviews() {
        signIn("dee@cooks.example", "Dee")
        var c = comments("reviews", "100001")
        assertEquals(app.getString(R.string.reviews), c.toolbar.title)
        assertTrue(shown(c).containsAll(listOf("Bob", "Made this for dinner, everyone loved it!")))
        assertFalse("I added some cashews too." in shown(c))

        // The ampersand is shown as the word and, so the row is looked up as Lovely and easy.
        c.messageEdittext.setText("Lovely & easy")
        c.sendButton.performClick()
        TestApp.settle()
        val mine = row(c, "Lovely and easy")
        assertTrue("Dee" in TestApp.texts(mine))
        // The poster's own row offers the delete icon.
        assertEquals(View.VISIBLE, mine.findViewById<View>(R.id.deleteImageview).visibility)
        mine.findViewById<View>(R.id.deleteImageview).performClick()
        TestApp.settle()
        assertFalse("Lovely and easy" in shown(c))

        row(c, "Made this for dinner, everyone loved it!").findViewById<View>(R.id.flagImageview).performClick()
        val report = ShadowDialog.getLatestDialog() as AlertDialog
        report.findViewById<RadioButton>(R.id.radio1)!!.performClick()
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestApp.settle(500)
        // After the report, the test continues with the screen that TestApp.next returns as the
        // next one started.
        c = TestApp.next(c) as CommentsActivity
        assertEquals(app.getString(R.string.report_success), ShadowToast.getTextOfLatestToast())
        // The reported review stays in the data exactly once but is no longer shown.
        assertEquals(1, c.itemCommentDataList.count { it.msg == "Made this for dinner, everyone loved it!" })
        assertFalse("Made this for dinner, everyone loved it!" in shown(c))

        // a blocked author whose address ends with another's hides only their own comments
        val prefs = app.getSharedPreferences("pref", Context.MODE_PRIVATE)
        // Appends to any existing list with a leading comma.
        prefs.edit().putString("blockedList", prefs.getString("blockedList", "") + ",joann@cooks.example").commit()
        val board = comments("community")
        assertTrue(shown(board).containsAll(listOf("Which rice works best for biryani?", "Share your best khichdi tips here.")))
    }

    @Test fun noReviewsShowsThePromptEmptyMessageIsRefusedAndOfflineSaysSo() {
        signIn("eve@cooks.example", "Eve")
        val c = comments("reviews", "100005")
        // With no reviews, tv1's parent shows just the write_a_review and be_first_review prompts,
        // in that order.
        assertEquals(listOf(app.getString(R.string.write_a_review), app.getString(R.string.be_first_review)), TestApp.texts(c.tv1.parent as View))
        c.sendButton.performClick()
        // An empty message is refused with the type_something toast.
        assertEquals(app.getString(R.string.type_something), ShadowToast.getTextOfLatestToast())

        TestApp.offline {
            // Opening the board offline shows the something_went_wrong toast.
            comments("community")
            assertEquals(app.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast())
        }
    }
}
