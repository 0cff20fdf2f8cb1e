package com.welsabex.ricerecipes

import android.app.Activity
import android.content.res.Configuration

/** Applies the theme chosen in Settings (pref theme_selection: 0 = system, 1 = light, 2 = dark) as every screen does. */
fun Activity.applyThemeSelection() {
    val preferences = getSharedPreferences("pref", Activity.MODE_PRIVATE)
    val dark = when (preferences.getInt("theme_selection", 0)) {
        1 -> false
        2 -> true
        else -> resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
    }
    val theme = if (dark) R.style.DarkTheme else R.style.AppTheme
    preferences.edit().putInt("theme", theme).commit()
    setTheme(theme)
}
