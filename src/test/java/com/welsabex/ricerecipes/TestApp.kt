package com.welsabex.ricerecipes

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welsabex.ricerecipes.backend.BackendServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The tests' shared setup: the backend stand-in, and running screens as the app joins them. */
object TestApp {
    /**
     * Started once on first use and shared by every test in this JVM.
     */
    val backend: BackendServer by lazy { BackendServer.start() }

    /** Lets the background requests finish and runs what they post to the main thread. */
    fun settle(millis: Long = 1500) {
        // Runs on wall-clock time because backend replies arrive on real threads; idling every 50
        // ms runs what they post meanwhile.
        val end = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        } while (System.currentTimeMillis() < end)
        // One last idle runs what was posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Suppress("UNCHECKED_CAST")
    fun start(intent: Intent): Activity {
        // Touching the lazy property starts the backend before the screen sends its first request.
        backend
        val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() takes the screen through create, start, resume and visible.
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
        settle()
        return activity
    }

    /** Starts the screen that [from] asked for last. */
    fun next(from: Activity): Activity = start(shadowOf(from).nextStartedActivity)

    /** Starts the app as the launcher does, following the screens it hands on to, and returns the one left showing. */
    fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        var activity = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        // Screens that finish at once after handing on are followed until one stays.
        while (activity.isFinishing) activity = next(activity)
        return activity
    }

    /** Runs [block] with the backend unreachable, as with no network. */
    fun <T> offline(block: () -> T): T {
        // The backend is touched first, so it is started before its setting is saved and replaced.
        val saved = System.getProperty(BackendServer.SETTING).also { backend }
        // Port 1 on the loopback address, where requests fail to connect.
        System.setProperty(BackendServer.SETTING, "127.0.0.1:1")
        try {
            return block()
        } finally {
            // Restored in finally, so a failing block does not leave later tests offline.
            System.setProperty(BackendServer.SETTING, saved)
        }
    }

    /** The laid-out view of the item at [position], scrolled into sight. */
    fun item(recycler: RecyclerView, position: Int): View {
        // Scroll, then idle so the recycler binds the row; !! fails the test if the position is
        // still not laid out.
        recycler.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        return recycler.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Visible text only, depth-first in child order; hidden subtrees and blank texts are dropped.
     */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
