/*
 * Asks the system only for permissions not yet granted. It returns true at once when all are
 * granted, including an empty list. A false result means a request was started, and the answer
 * arrives in the activity's onRequestPermissionsResult with requestCode.
 */
package com.welsabex.ricerecipes

import android.app.Activity
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionUtils {

    fun requestPermission(activity: Activity, requestCode: Int, vararg permissions: String): Boolean {
        val notGranted = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (notGranted.isEmpty()) {
            return true
        }
        ActivityCompat.requestPermissions(activity, notGranted.toTypedArray(), requestCode)
        return false
    }
}
