/*
 * Runs the first-launch onboarding carousel built on the AppIntro library and decides where the
 * user goes after it. onCreate resolves a light or dark style from the stored "theme_selection"
 * preference, saves it under "theme", and keeps the result in themeflag, which then picks the
 * colours for the five slides and the controls. When the stored "premiumuser" value is 0, it also
 * asks the UMP SDK whether privacy options are required and keeps the answer in consentFlag. The
 * skip and done handlers read consentFlag to open either HomeActivity or ConsentActivity, then
 * finish this activity.
 */
package com.welsabex.ricerecipes

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.github.appintro.AppIntro
import com.github.appintro.AppIntroFragment
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform

class IntroductionActivity : AppIntro() {
    /**
     * Set in onCreate to 1 when the dark style was saved and 0 for the light style; it selects
     * which slide palette is built.
     */
    var themeflag =0
    /**
     * Starts at 1 but is overwritten in onCreate from the "premiumuser" preference, whose default
     * is 0, so the consent check runs unless that preference holds a non-zero value.
     */
    var premiumuser=1
    /**
     * Assigned and read only inside the premiumuser == 0 branch, so the shown code never reads it
     * uninitialised.
     */
    private lateinit var consentInformation: ConsentInformation
    /**
     * Becomes 1 when the UMP SDK reports privacy options as REQUIRED; it stays 0 for premium users
     * and when they are not required, and 0 sends skip or done straight to HomeActivity.
     */
    var consentFlag: Int = 0;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pref = this.getSharedPreferences("pref", Context.MODE_PRIVATE)
        pref.getString("lang", "")
        // A value of 0 follows the system night mode, 1 forces the light AppTheme and 2 forces
        // DarkTheme; any other value writes nothing and leaves themeflag at 0, so the light slides
        // are shown.
        val selectedMode: Int = pref.getInt("theme_selection", 0)
        premiumuser= pref.getInt("premiumuser", 0)
        // One editor is reused by every theme branch and by the catch block; commit writes
        // synchronously before onCreate continues.
        var editor = getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
        when (selectedMode) {
            0->{
                // Masking uiMode leaves only the night bits; an undefined state is treated like
                // day mode and gets the light style.
                when (this.resources.configuration.uiMode and
                        Configuration.UI_MODE_NIGHT_MASK) {
                    Configuration.UI_MODE_NIGHT_UNDEFINED,
                    Configuration.UI_MODE_NIGHT_NO -> {
                        editor.putInt("theme", R.style.AppTheme)
                        editor.commit()
                        themeflag =0
                    }
                    Configuration.UI_MODE_NIGHT_YES -> {
                        editor.putInt("theme", R.style.DarkTheme)
                        editor.commit()
                        themeflag =1
                    }
                }

            }
            1->{
                editor.putInt("theme", R.style.AppTheme)
                editor.commit()
                themeflag =0
            }
            2->{
                editor.putInt("theme", R.style.DarkTheme)
                editor.commit()
                themeflag =1
            }
        }
        // Only non-premium users go through the consent check; for all others consentFlag keeps
        // its initial 0.
        if(premiumuser==0) {
            consentInformation = UserMessagingPlatform.getConsentInformation(this)
            // The status is read once from the cached consent information, so consentFlag has a
            // value even if the update below never reports back.
            if (consentInformation.privacyOptionsRequirementStatus ==
                ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
            ) {
                consentFlag = 1
            } else {
                consentFlag=0
            }

            val params = ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build()
            // The update runs asynchronously; on success the status is read again and can change
            // consentFlag if it arrives before the user presses skip or done, while the empty
            // failure callback leaves the value taken above.
            consentInformation.requestConsentInfoUpdate(
                this,
                params,
                {
                    if (consentInformation.privacyOptionsRequirementStatus ==
                        ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
                    ) {
                        consentFlag = 1
                    } else {
                        consentFlag=0
                    }
                },
                {
                })
        }
        // Slide construction is guarded as a whole; if any resource or colour lookup throws, the
        // catch marks the intro as done.
        try {
            if (themeflag == 1) {
                // Dark palette: the same five slides as the light branch, with the same titles,
                // descriptions, images and fonts; only the background, title and description
                // colours differ.
                addSlide(
                    AppIntroFragment.newInstance(
                        getString(R.string.onboard0),
                        getString(R.string.onboard0des),
                        R.drawable.welcome,
                        Color.parseColor("#1C1C1E"),
                        Color.parseColor("#EDEDED"),
                        Color.parseColor("#c7c7c7"),
                        R.font.roboto_medium,
                        R.font.roboto
                    )
                )
                addSlide(AppIntroFragment.newInstance(getString(R.string.onboard1),
                    getString(R.string.onboard1des),
                    R.drawable.search,
                    Color.parseColor("#1C1C1E"),
                    Color.parseColor("#EDEDED"),
                    Color.parseColor("#c7c7c7"),
                    R.font.roboto_medium,
                    R.font.roboto
                ))
                addSlide(AppIntroFragment.newInstance(getString(R.string.onboard2),
                    getString(R.string.onboard2des),
                    R.drawable.cart,
                    Color.parseColor("#1C1C1E"),
                    Color.parseColor("#EDEDED"),
                    Color.parseColor("#c7c7c7"),
                    R.font.roboto_medium,
                    R.font.roboto
                ))
                addSlide(AppIntroFragment.newInstance(getString(R.string.onboard3),
                    getString(R.string.onboard3des),
                    R.drawable.heart,
                    Color.parseColor("#1C1C1E"),
                    Color.parseColor("#EDEDED"),
                    Color.parseColor("#c7c7c7"),
                    R.font.roboto_medium,
                    R.font.roboto
                ))
                addSlide(AppIntroFragment.newInstance(getString(R.string.onboard4),
                    getString(R.string.onboard4des),
                    R.drawable.store,
                    Color.parseColor("#1C1C1E"),
                    Color.parseColor("#EDEDED"),
                    Color.parseColor("#c7c7c7"),
                    R.font.roboto_medium,
                    R.font.roboto
                ))
                // Bar, separator, skip, done, indicator and arrow colours are set to match the
                // dark slide background.
                setBarColor(Color.parseColor("#1C1C1E"))
                setSeparatorColor(Color.parseColor("#EDEDED"))
                setColorSkipButton(Color.parseColor("#EDEDED"))
                setColorDoneText(Color.parseColor("#EDEDED"))
                setIndicatorColor(
                    selectedIndicatorColor = Color.parseColor("#EDEDED"),
                    unselectedIndicatorColor = Color.parseColor("#909090")
                )
                setNextArrowColor(Color.parseColor("#EDEDED"))
            } else {
                // Light palette for themeflag 0, covering both the forced light choice and the
                // system day mode.
                addSlide(AppIntroFragment.newInstance(getString(R.string.onboard0),
                    getString(R.string.onboard0des),
                    R.drawable.welcome,
                    Color.parseColor("#ffffff"),
                    Color.parseColor("#000000"),
                    Color.parseColor("#000000"),
                    R.font.roboto_medium,
                    R.font.roboto
                ))
                addSlide(AppIntroFragment.newInstance(getString(R.string.onboard1),
                    getString(R.string.onboard1des),
                    R.drawable.search,
                    Color.parseColor("#ffffff"),
                    Color.parseColor("#000000"),
                    Color.parseColor("#000000"),
                    R.font.roboto_medium,
                    R.font.roboto
                ))
                addSlide(AppIntroFragment.newInstance(getString(R.string.onboard2),
                    getString(R.string.onboard2des),
                    R.drawable.cart,
                    Color.parseColor("#ffffff"),
                    Color.parseColor("#000000"),
                    Color.parseColor("#000000"),
                    R.font.roboto_medium,
                    R.font.roboto
                ))
                addSlide(AppIntroFragment.newInstance(getString(R.string.onboard3),
                    getString(R.string.onboard3des),
                    R.drawable.heart,
                    Color.parseColor("#ffffff"),
                    Color.parseColor("#000000"),
                    Color.parseColor("#000000"),
                    R.font.roboto_medium,
                    R.font.roboto
                ))
                addSlide(AppIntroFragment.newInstance(getString(R.string.onboard4),
                    getString(R.string.onboard4des),
                    R.drawable.store,
                    Color.parseColor("#ffffff"),
                    Color.parseColor("#000000"),
                    Color.parseColor("#000000"),
                    R.font.roboto_medium,
                    R.font.roboto
                ))
                setBarColor(Color.parseColor("#ffffff"))
                // Unlike the dark branch, the light controls take their colours from app colour
                // resources rather than fixed hex values.
                setSeparatorColor(
                    ContextCompat.getColor(
                        this,
                        R.color.material_drawer_primary_dark
                    )
                )
                setColorSkipButton(
                    ContextCompat.getColor(
                        this,
                        R.color.material_drawer_primary_dark
                    )
                )
                setColorDoneText(
                    ContextCompat.getColor(
                        this,
                        R.color.material_drawer_primary_dark
                    )
                )
                setIndicatorColor(
                    selectedIndicatorColor = ContextCompat.getColor(
                        this,
                        R.color.material_drawer_primary_dark
                    ),
                    unselectedIndicatorColor = ContextCompat.getColor(
                        this,
                        R.color.material_drawer_primary
                    )
                )
                setNextArrowColor(
                    ContextCompat.getColor(
                        this,
                        R.color.material_drawer_primary_dark
                    )
                )
            }
            // The skip and done labels come from string resources and apply to both palettes.
            setSkipText(getString(R.string.skip))
            setDoneText(getString(R.string.done))
        } catch (e: Exception) {
            // Stores welcome_done = 1 even though the slides may be incomplete, using the editor
            // created at the start of onCreate.
            editor.putInt("welcome_done",1)
            editor.commit()
        }



    }

    /**
     * If no consent form is needed, the intro is marked done and HomeActivity opens; otherwise
     * ConsentActivity opens and welcome_done is not written here. Either way, finish removes the
     * intro from the back stack.
     */
    override fun onSkipPressed(currentFragment: Fragment?) {
        super.onSkipPressed(currentFragment)
        if(consentFlag==0){
            val editor = getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
            editor.putInt("welcome_done",1)
            editor.commit()
            startActivity(Intent(this, HomeActivity::class.java))
            finish()
        }else{
            startActivity(Intent(this,ConsentActivity::class.java))
            finish()
        }
    }
    /**
     * Uses the same routing as onSkipPressed, so finishing the slides and skipping them lead to
     * the same next screen.
     */
    override fun onDonePressed(currentFragment: Fragment?) {
        super.onDonePressed(currentFragment)
        if(consentFlag==0){
            val editor = getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
            editor.putInt("welcome_done",1)
            editor.commit()
            startActivity(Intent(this, HomeActivity::class.java))
            finish()
        }else{
            startActivity(Intent(this,ConsentActivity::class.java))
            finish()
        }
    }
}
