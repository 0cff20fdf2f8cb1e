package com.welsabex.ricerecipes

import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class SplashActivity : AppCompatActivity() {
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

        setContentView(R.layout.activity_splash)

        if (preferences.getString("lang", "") == "") {
            startActivity(Intent(this, LanguageActivity::class.java))
            finish()
        } else if (preferences.getInt("welcome_done", 0) == 0) {
            startActivity(Intent(this, IntroductionActivity::class.java))
            finish()
        } else {
            (application as AppOpenAd).showAdIfAvailable(this, object : AppOpenAd.OnShowAdCompleteListener {
                override fun onShowAdComplete() {
                    startHome()
                }
            }) { shown ->
                if (!shown) startHome()
            }
        }
    }

    fun startHome() {
        startActivity(Intent(this, HomeActivity::class.java))
        finish()
    }
}
