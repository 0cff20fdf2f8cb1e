/*
 * Acts on an AppUpdateInfo result. If an update is available and the flexible type is allowed, it
 * starts the flexible update flow with HomeActivity as host and request code 111. Otherwise, if an
 * update has already downloaded, it shows a long Snackbar whose action completes the install.
 */
package com.welsabex.ricerecipes

import android.content.IntentSender
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability

class HomeActivityInAppUpdateClosure(private val appUpdateManager: AppUpdateManager,
    private val activity: HomeActivity) : (AppUpdateInfo) -> Unit {
        override fun invoke(appUpdateInfo: AppUpdateInfo) {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                try {
                    appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo, AppUpdateType.FLEXIBLE, activity, 111
                    )
                } catch (e: IntentSender.SendIntentException) {
                    // A failed intent launch is only printed, so no update flow starts and nothing
                    // else reacts.
                    e.printStackTrace()
                }
            } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                    val bar = Snackbar.make(
                        activity.findViewById(android.R.id.content),
                        activity.getString(R.string.app_name) + " " +
                                activity.getString(R.string.downloaded_update), Snackbar.LENGTH_LONG)
                    // completeUpdate runs only when the user taps the install action, not as soon
                    // as the download finishes.
                    bar.setAction(activity.getString(R.string.install)) { appUpdateManager.completeUpdate() }.show()
                }}}
