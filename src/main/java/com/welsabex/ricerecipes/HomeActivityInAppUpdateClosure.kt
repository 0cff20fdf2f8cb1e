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
        override fun invoke(it: AppUpdateInfo) {
            if (it.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                it.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                try {
                    appUpdateManager.startUpdateFlowForResult(
                        it, AppUpdateType.FLEXIBLE, activity, 111
                    )
                } catch (e: IntentSender.SendIntentException) {
                    e.printStackTrace()
                }
            } else if (it.installStatus() == InstallStatus.DOWNLOADED) {
                    val bar = Snackbar.make(
                        activity.findViewById(android.R.id.content),
                        activity.getString(R.string.app_name) + " " +
                                activity.getString(R.string.downloaded_update), Snackbar.LENGTH_LONG)
                    val manager = appUpdateManager
                    bar.setAction(activity.getString(R.string.install)) { (manager::completeUpdate)() }.show()
                }}}
