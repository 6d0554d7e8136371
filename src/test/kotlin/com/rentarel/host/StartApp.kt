/*
 * Starts the app under Robolectric as a standalone program. settings() registers the BackendStub
 * and ShumeiStub routes, starts StubServer and copies the run settings into system properties; the
 * same call is shared by the tests and by StubServerListener. main then runs LaunchHost through
 * JUnit, prints any failures, stops the server and exits with the outcome. LaunchHost builds
 * MainActivity, prints the visible text of its view tree and renders the window into a PNG.
 */
package com.rentarel.host

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.rentarel.crimson.MainActivity
import com.rentarel.stubserver.BackendStub
import com.rentarel.stubserver.ShumeiStub
import com.rentarel.stubserver.StubServer
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import kotlin.system.exitProcess

/**
 * Starts the app under Robolectric (the host here) with the stand-ins: the stand-in server on
 * 127.0.0.1, the run settings, then the Application and the launcher Activity; prints what the
 * screen shows and writes target/launch.png.
 */
object StartApp {

    /** The stand-in server and the settings a run hands to the app's start (the stand-ins read the same ones). */
    fun settings() {
        // Routes are registered before start, so the first request already finds its handler.
        StubServer.route("/abc", BackendStub)
        StubServer.route("/sm", ShumeiStub)
        StubServer.start()
        val settings = java.util.Properties()
        // The path is resolved against the working directory, so the run must start from the
        // module root.
        File("src/test/resources/run-settings.properties").reader().use { settings.load(it) }
        // A property that is already set is kept, so a -D flag on the command line overrides the
        // file's value.
        settings.stringPropertyNames().forEach { System.getProperty(it) ?: System.setProperty(it, settings.getProperty(it)) }
    }

    @JvmStatic
    fun main(args: Array<String>) {
        settings()
        // Running the class through JUnitCore lets RobolectricTestRunner build the Android
        // environment that main alone would lack.
        val result = JUnitCore.runClasses(LaunchHost::class.java)
        result.failures.forEach { println(it.trace) }
        StubServer.stop()
        // The exit code is 0 only when every test passed, and 1 otherwise.
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchHost {

    @Test
    fun launch() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val root = activity.window.decorView
        println("Screen of ${activity.javaClass.simpleName}:")
        printTree(root, "  ")
        // createBitmap rejects a zero width or height, so both are raised to at least 1.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        File("target/launch.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Wrote target/launch.png")
    }

    private fun printTree(view: View, indent: String) {
        // Invisible or gone views are skipped together with their whole subtree; the indent is
        // passed down unchanged, so nesting is not shown.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView) println("$indent${view.javaClass.simpleName}: ${view.text}")
        if (view is ViewGroup) (0 until view.childCount).forEach { printTree(view.getChildAt(it), indent) }
    }
}
