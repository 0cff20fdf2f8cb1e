/*
 * Covers the photos a signed-in user adds to a recipe. It uploads a picture from the recipe
 * detail, lists it on the my-photos screen with its approval badge, and deletes it. It also checks
 * the sign-in and offline failure paths. The helpers work in order: signedIn stores the account
 * through the profile screen before myPhotos opens the list from that screen, and uploadPhoto
 * needs an opened DetailActivity. Each upload is a small PNG written to the cache directory and
 * handed back as a gallery result.
 */
package com.welsabex.ricerecipes

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.UserProfileChangeRequest
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MyPhotosTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The detail intent shared by every test, with the same recipe id 100001 in the url and the id
     * extra.
     */
    private val recipe = Intent(app, DetailActivity::class.java)
        .putExtra("url", "https://recipeportal.example/hbrecipes2/commoncodes/searchdetails4.php?id=100001&lang=en")
        .putExtra("id", "100001").putExtra("lang", "en").putExtra("pageTitle", "Rice")

    /** Signs [email] in with the auth stand-in and opens the account screen, which writes the prefs. */
    private fun signedIn(name: String, email: String): Activity {
        // The next line relies on this call leaving a current user.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "rice-pass-9")
        FirebaseAuth.getInstance().currentUser!!.updateProfile(UserProfileChangeRequest.Builder().setDisplayName(name).build())
        return TestApp.start(Intent(app, UserProfileActivity::class.java))
    }

    private fun myPhotos(profile: Activity): MyRecipeImagesActivity {
        // The recipeimages link on the account screen opens the photo list as the next activity.
        profile.findViewById<View>(R.id.recipeimages).performClick()
        return TestApp.next(profile) as MyRecipeImagesActivity
    }

    private fun row(photos: MyRecipeImagesActivity, position: Int): View {
        // Measures and lays out the list at 1080 by 1920 so its view holders exist. Without a
        // layout, findViewHolderForAdapterPosition returns null and the !! throws.
        photos.myrecipeimages.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        photos.myrecipeimages.layout(0, 0, 1080, 1920)
        return photos.myrecipeimages.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Picks a photo on [detail]'s upload button, as the gallery hands it back. */
    private fun uploadPhoto(detail: DetailActivity) {
        // The media-read permission is granted first, so the click opens the picker instead of a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        detail.uploadimage.performClick()
        val photo = File(app.cacheDir, "dish.png")
        photo.outputStream().use { Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Answers the picker intent the click started with RESULT_OK and the file's uri.
        shadowOf(detail).receiveResult(shadowOf(detail).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        TestApp.settle()
    }

    @Test fun aPhotoAddedToARecipeIsListedAndDeleteRemovesIt() {
        val profile = signedIn("Pia", "pia@myphotos.example")
        // tv1 is visible before any upload and gone once a photo is listed.
        assertEquals(View.VISIBLE, myPhotos(profile).tv1.visibility)
        val detail = TestApp.start(recipe) as DetailActivity
        uploadPhoto(detail)
        assertEquals(app.getString(R.string.photo_uploaded), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, detail.progressBar.visibility)

        var photos = myPhotos(profile)
        assertEquals(1, photos.myrecipeimages.adapter!!.itemCount)
        assertEquals(View.GONE, photos.tv1.visibility)
        // The listed photo's imageurl is a file: url.
        assertTrue(photos.itemMyRecipeImagesDataList[0].imageurl.startsWith("file:"))
        // approved: no status badge
        assertEquals(View.GONE, row(photos, 0).findViewById<View>(R.id.approvestatusImageview).visibility)
        // Deleting starts a new photo screen, which then shows zero rows and tv1 again.
        row(photos, 0).findViewById<View>(R.id.deleteImageview).performClick()
        TestApp.settle()
        photos = TestApp.next(photos) as MyRecipeImagesActivity
        assertEquals(0, photos.myrecipeimages.adapter!!.itemCount)
        assertEquals(View.VISIBLE, photos.tv1.visibility)
    }

    @Test fun aPendingPhotoShowsItsStatus() {
        val photos = myPhotos(signedIn("Ann", "ann@cooks.example"))
        // The account must already hold a photo with imagestatus "0". Otherwise indexOfFirst
        // returns -1 and the row lookup fails.
        val pending = photos.itemMyRecipeImagesDataList.indexOfFirst { it.imagestatus == "0" }
        val badge = row(photos, pending).findViewById<View>(R.id.approvestatusImageview)
        assertEquals(View.VISIBLE, badge.visibility)
        // Clicking the badge explains the pending state with the comment_pending toast.
        badge.performClick()
        assertEquals(app.getString(R.string.comment_pending), ShadowToast.getTextOfLatestToast())
    }

    @Test fun uploadNeedsASignInAndFailuresAreShown() {
        val detail = TestApp.start(recipe) as DetailActivity
        // Without a sign-in, the upload click shows please_sign_in and opens the account screen
        // instead of the picker.
        detail.uploadimage.performClick()
        assertEquals(app.getString(R.string.please_sign_in), ShadowToast.getTextOfLatestToast())
        assertEquals(UserProfileActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)

        val profile = signedIn("Quin", "quin@myphotos.example")
        val opened = TestApp.start(recipe) as DetailActivity
        // Offline, the upload reports something_went_wrong. The photo list shows the
        // connection-error dialog, whose positive button restarts the same screen.
        TestApp.offline {
            uploadPhoto(opened)
            assertEquals(app.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast())
            val photos = myPhotos(profile)
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals(app.getString(R.string.connection_error), shadowOf(dialog).message.toString())
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            TestApp.settle(100)
            assertEquals(MyRecipeImagesActivity::class.java.name, shadowOf(photos).nextStartedActivity.component!!.className)
        }
    }
}
