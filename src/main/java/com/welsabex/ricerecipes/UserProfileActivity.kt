package com.welsabex.ricerecipes

import android.content.SharedPreferences
import android.content.res.Configuration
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
    var themeflag = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val preferences: SharedPreferences = getSharedPreferences("pref", MODE_PRIVATE)
        val themested = preferences.getInt("theme_selection", 0)
        val editor = preferences.edit()
        when (themested) {
            0 -> {
                // follow the system night mode
                val nightModeFlags = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
                when (nightModeFlags) {
                    Configuration.UI_MODE_NIGHT_YES -> {
                        editor.putInt("theme",R.style.DarkTheme)
                        editor.commit()
                        themeflag = 1
                    }
                    Configuration.UI_MODE_NIGHT_NO -> {
                        editor.putInt("theme",R.style.AppTheme)
                        editor.commit()
                        themeflag = 0
                    }
                    Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                        editor.putInt("theme",R.style.AppTheme)
                        editor.commit()
                        themeflag = 0
                    }
                }
            }
            1 -> {
                editor.putInt("theme",R.style.AppTheme)
                editor.commit()
                themeflag = 0
            }
            2 -> {
                editor.putInt("theme",R.style.DarkTheme)
                editor.commit()
                themeflag = 1
            }
        }

        if (themeflag == 1) {
            setTheme(R.style.DarkTheme)
        } else {
            setTheme(R.style.AppTheme)
        }

        setContentView(R.layout.activity_user_profile)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.frame_container, UserHomePage()).commit()
        }
    }

    fun requestServer() {
        val email = getSharedPreferences("pref", MODE_PRIVATE).getString("email", "").toString()
        var url: URL? = null
        try {
            url = URL("http://203.0.113.10/~appsite/" + getString(R.string.hbrecipes2) + "/commoncodes/deletealluserdata.php?email=" + Uri.encode(email))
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
                if (totalFiles == 0) {
                    deleteUser()
                } else {
                    val counter = UserProfileActivityDeleteFilesInPathClosure1x1(AtomicReference<Int?>(0), totalFiles, this)
                    for (item in listResult.items) {
                        item.delete().addOnCompleteListener { counter(null) }
                    }
                }
            }
            .addOnFailureListener { deleteUser() }
    }

    fun deleteUser() {
        (supportFragmentManager.findFragmentById(R.id.frame_container) as UserHomePage).deleteUser()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
