/*
 * Hosts the account screen: a toolbar with an up arrow above a frame that holds UserHomePage, plus
 * the steps that delete a user's data. requestServer sends the email pref to the backend on the IO
 * dispatcher and passes the Deferred result to a closure on the main thread. deleteFilesInPath
 * deletes the files under img/<uid> in Firebase Storage. deleteUser hands control to the
 * UserHomePage in the frame.
 */
package com.welsabex.ricerecipes

import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.storage.FirebaseStorage
import java.net.MalformedURLException
import java.net.URL
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class UserProfileActivity : AppCompatActivity() {
    lateinit var toolbar: Toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before setContentView so that the chosen theme applies to the inflated layout.
        applyThemeSelection()

        setContentView(R.layout.activity_user_profile)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // After recreation the fragment manager restores UserHomePage itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.frame_container, UserHomePage()).commit()
        }
    }

    fun requestServer() {
        val email = getSharedPreferences("pref", MODE_PRIVATE).getString("email", "").toString()
        var url: URL? = null
        try {
            // Uri.encode escapes the address for the query string, so an @ is sent as %40.
            url = URL("https://203.0.113.10/~appsite/" + getString(R.string.hbrecipes2) + "/commoncodes/deletealluserdata.php?email=" + Uri.encode(email))
        } catch (e: MalformedURLException) {
        }

        val result = lifecycleScope.async(Dispatchers.IO, block = UserProfileActivityRequestServerResultClosure(url))
        lifecycleScope.launch(Dispatchers.Main, block = UserProfileActivityRequestServerClosure(result, this@UserProfileActivity))
    }

    fun deleteFilesInPath() {
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        FirebaseStorage.getInstance().reference.child("img/$uid").listAll()
            .addOnSuccessListener { listResult ->
                val totalFiles = listResult.items.size
                // An empty folder goes straight to deleteUser, and a failed listing does the same
                // below.
                if (totalFiles == 0) {
                    deleteUser()
                } else {
                    val counter = UserProfileActivityDeleteFilesInPathClosure(AtomicReference<Int?>(0), totalFiles, this)
                    for (item in listResult.items) {
                        // The complete listener fires on failure as well as on success, so every
                        // listed file reports to the counter.
                        item.delete().addOnCompleteListener { counter(null) }
                    }
                }
            }
            .addOnFailureListener { deleteUser() }
    }

    /**
     * The cast throws if the frame holds any fragment other than UserHomePage.
     */
    fun deleteUser() {
        (supportFragmentManager.findFragmentById(R.id.frame_container) as UserHomePage).deleteUser()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
