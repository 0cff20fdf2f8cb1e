/*
 * Renders the screen that TestApp.launch opens into a PNG and prints its texts, so the start can
 * be inspected without a device. The backend is stopped at the end.
 */
package com.welsabex.ricerecipes

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.FileOutputStream
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The start (README): launches the app under Robolectric with the backend stand-in, saves target/screen.png and prints the texts shown. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test fun start() {
        val activity = TestApp.launch()
        val view = activity.window.decorView
        // coerceAtLeast(1) keeps both sizes positive, because createBitmap throws on a zero width
        // or height.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        FileOutputStream("target/screen.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Showing ${activity.javaClass.simpleName} (screenshot: target/screen.png)")
        TestApp.texts(view).forEach { println("  $it") }
        TestApp.backend.stop()
    }
}
