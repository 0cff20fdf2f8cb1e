/*
 * Drives the account screen under Robolectric through its own dialogs. Sign-up and sign-in details
 * are typed into the latest dialog and submitted. The tests then check the shown views, the toasts
 * and the pref file. Firebase Auth and Storage are used through their singletons, and the deletion
 * test also reads the backend over HTTP at the host named by the ricerecipes.backend system
 * property.
 */
package com.welsabex.ricerecipes

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.storage.FirebaseStorage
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
class AccountTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is a getter, so getSharedPreferences is called again on every use.
     */
    private val pref get() = app.getSharedPreferences("pref", Context.MODE_PRIVATE)

    private fun profile() = TestApp.start(Intent(app, UserProfileActivity::class.java)) as UserProfileActivity

    /**
     * Always returns the most recently shown dialog, so each helper must open the dialog it needs
     * before calling this.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    private fun Dialog.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * Every dialog click is followed by TestApp.settle(300) before anything is checked.
     */
    private fun Dialog.click(id: Int) {
        findViewById<View>(id).performClick()
        TestApp.settle(300)
    }

    /**
     * Opens the sign-in dialog, switches to the sign-up dialog through dontHaveAccount, then fills
     * it in. pass2 defaults to pass1, so a mismatch is tried only when one is passed.
     */
    private fun signUp(activity: UserProfileActivity, name: String, email: String, pass1: String, pass2: String = pass1) {
        activity.findViewById<View>(R.id.emailSignin).performClick()
        dialog().click(R.id.dontHaveAccount)
        dialog().apply {
            type(R.id.username, name); type(R.id.useremail, email); type(R.id.userpass1, pass1); type(R.id.userpass2, pass2)
            click(R.id.sign_up_button)
        }
    }

    private fun signIn(activity: UserProfileActivity, email: String, password: String) {
        activity.findViewById<View>(R.id.emailSignin).performClick()
        dialog().apply { type(R.id.usersigninemail, email); type(R.id.usersigninpass, password); click(R.id.sign_in_button) }
    }

    @Test fun signUpThenSignInShowsTheProfileAndWritesThePrefs() {
        val activity = profile()
        signUp(activity, "dana", "dana@account.example", "rice-pass-1")
        // a new account is sent a verification mail and signed out, as the code does
        assertTrue(ShadowToast.showedToast(app.getString(R.string.welcome) + "dana"))
        // The email pref is present but empty rather than missing, so the null default would fail
        // this check.
        assertEquals("", pref.getString("email", null))

        signIn(activity, "dana@account.example", "rice-pass-1")
        assertEquals("dana", activity.findViewById<TextView>(R.id.title_text).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.profilerel).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.sign_out_button).visibility)
        assertEquals("dana@account.example", pref.getString("email", ""))
        assertEquals("dana", pref.getString("displayname", ""))
        assertEquals(FirebaseAuth.getInstance().currentUser!!.uid, pref.getString("uid", ""))
        // For the name dana, the expected icon path ends in D.png.
        assertTrue(pref.getString("photourl", "")!!.endsWith("/images/profileicons/D.png"))
    }

    @Test fun anAccountWithNoNameStillShowsItsProfile() {
        // Creating the user directly through Firebase signs it in with no display name before the
        // screen opens.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ivy@account.example", "rice-pass-7")
        val activity = profile()
        assertEquals("", activity.findViewById<TextView>(R.id.title_text).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.profilerel).visibility)
    }

    @Test fun signOutClearsThePrefs() {
        val activity = profile()
        signUp(activity, "erin", "erin@account.example", "rice-pass-2")
        signIn(activity, "erin@account.example", "rice-pass-2")
        activity.findViewById<View>(R.id.sign_out_button).performClick()
        TestApp.settle(300)
        assertNull(FirebaseAuth.getInstance().currentUser)
        // The key serves as the assertion message, so a failure names the pref that was not
        // cleared. Each pref must be an empty string, not absent.
        for (key in listOf("email", "uid", "photourl", "displayname")) assertEquals(key, "", pref.getString(key, null))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.emailSignin).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.profilerel).visibility)
    }

    @Test fun deleteAccountWithDataRemovesBackendDataStoredImagesAndTheAccount() {
        val activity = profile()
        signUp(activity, "fay", "fay@account.example", "rice-pass-3")
        signIn(activity, "fay@account.example", "rice-pass-3")
        val uid = pref.getString("uid", "")!!
        // Puts one image under img/<uid>, the folder that deleteFilesInPath empties.
        FirebaseStorage.getInstance().reference.child("img/$uid/one.jpg").putBytes(byteArrayOf(1, 2, 3))
        val host = "http://" + System.getProperty("ricerecipes.backend")
        URL("$host/x/commoncodes/addrecipe.php?email=fay%40account.example&recipename=Fay%27s+Rice").readText()
        val mine = "$host/x/commoncodes/myrecipes2.php?email=fay%40account.example"
        // Confirms the recipe exists before deletion, so the later assertFalse shows that the
        // delete removed it.
        assertTrue(URL(mine).readText().contains("Fay's Rice"))

        // each step starts the next: the server call reads pref:email and the image delete the current user's uid,
        // so both are gone only if they ran before the account was deleted
        activity.findViewById<View>(R.id.deleteAccount).performClick()
        // In this dialog, the negative button is the one that goes ahead with the deletion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick()
        TestApp.settle()

        assertFalse(URL(mine).readText().contains("Fay's Rice"))
        // Storage files live under filesDir/storage in this run, so the image's removal is checked
        // on disk.
        assertFalse(File(app.filesDir, "storage/img/$uid/one.jpg").exists())
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertTrue(ShadowToast.showedToast(app.getString(R.string.account_deleted)))
        assertEquals("", pref.getString("email", null))
        // the account is gone: signing in again is refused
        signIn(activity, "fay@account.example", "rice-pass-3")
        assertEquals(app.getString(R.string.account_not_found), ShadowToast.getTextOfLatestToast())
    }

    @Test fun signInAndSignUpRefuseWhatTheCodeChecks() {
        val activity = profile()
        signUp(activity, "gus", "gus@account.example", "rice-pass-4")
        signIn(activity, "gus@account.example", "wrong-pass-4")
        // A wrong password and a too-short one give different messages: incorrect_password for the
        // first and wrong_password for the five-character one.
        assertEquals(app.getString(R.string.incorrect_password), ShadowToast.getTextOfLatestToast())
        signIn(activity, "gus@account.example", "short")
        assertEquals(app.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast())
        // Neither failed sign-in writes the email pref.
        assertEquals("", pref.getString("email", null))

        // Each refusal is checked only by its toast. An empty name, a malformed address, a
        // password mismatch and an address already in use each have their own message.
        signUp(activity, "", "hal@account.example", "rice-pass-5")
        assertEquals(app.getString(R.string.fill_the_fields), ShadowToast.getTextOfLatestToast())
        signUp(activity, "hal", "hal-at-account", "rice-pass-5")
        assertEquals(app.getString(R.string.enter_valid_email), ShadowToast.getTextOfLatestToast())
        signUp(activity, "hal", "hal@account.example", "rice-pass-5", "rice-pass-6")
        assertEquals(app.getString(R.string.passwords_not_match), ShadowToast.getTextOfLatestToast())
        signUp(activity, "gus", "gus@account.example", "rice-pass-4")
        assertEquals(app.getString(R.string.already_registered), ShadowToast.getTextOfLatestToast())
    }

    @Test fun theHubLinksNeedASignedInUser() {
        val activity = profile()
        for (link in listOf(R.id.uploadrecipe, R.id.recipeimages, R.id.communitybtn)) {
            activity.findViewById<View>(link).performClick()
            assertEquals(app.getString(R.string.please_sign_in), ShadowToast.getTextOfLatestToast())
        }
        // Every click in the loop is refused, so no other screen starts.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test fun theOldPrivacyPolicyFragmentShowsWithItsLayout() {
        val host = profile()
        // commitNow swaps the fragment synchronously, so its views can be found on the next line.
        host.supportFragmentManager.beginTransaction().replace(R.id.frame_container, PrivacyPolicy()).commitNow()
        assertTrue(host.findViewById<TextView>(R.id.privacy).text.toString().contains("Contacting Us"))
        host.findViewById<View>(R.id.privacyweb).performClick()
        // The privacyweb link opens an outside view intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(host).nextStartedActivity.action)
    }
}
