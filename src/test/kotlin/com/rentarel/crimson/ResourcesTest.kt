/*
 * Checks under Robolectric that the app's layouts, strings, plurals, drawables and raw resource
 * load and have the shape the code relies on. Every layout is inflated through the same themed
 * context into an unattached FrameLayout parent. The first test walks the layouts map, asserting
 * each id is present and of its expected class, then checks a few per-layout details: layout
 * params, layout managers, tags, clickability and root types. The second test formats strings
 * through HtmlCompat, resolves a quantity string, and checks drawable states, drawable sizes and
 * the length of the raw resource.
 */
package com.rentarel.crimson

import android.app.Application
import android.text.Spanned
import android.text.style.URLSpan
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The plain Application class is used here instead of the app's own, so the app's start code does
 * not run before the resources are read.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResourcesTest {

    /**
     * Layouts are inflated under R.style.a, so attributes they take from the theme resolve against
     * that style.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.a)

    /**
     * Passing a parent makes the root's layout_ attributes become FrameLayout params, while
     * attachToRoot false returns the inflated root itself rather than the parent.
     */
    private fun inflate(layout: Int): View =
        LayoutInflater.from(context).inflate(layout, FrameLayout(context), false)

    /**
     * Short aliases for the classes that recur most often in the map below.
     */
    private val tv = TextView::class.java
    private val iv = ImageView::class.java
    private val rv = RecyclerView::class.java
    private val pb = ProgressBar::class.java

    /** Each layout with the views the code looks up in it, of the types it casts them to. */
    private val layouts = mapOf(
        R.layout.a to mapOf(
            R.id.Z to tv, R.id.h to Button::class.java, R.id.B to iv, R.id.p to FrameLayout::class.java,
            R.id.Q to RelativeLayout::class.java, R.id.O to LinearLayout::class.java,
            R.id.M to RelativeLayout::class.java, R.id.y to iv, R.id.v0 to tv, R.id.p0 to tv
        ),
        R.layout.b to mapOf(R.id.k0 to tv, R.id.j0 to tv),
        R.layout.c to mapOf(R.id.K to rv, R.id.s to tv),
        R.layout.d to mapOf(R.id.w0 to tv),
        R.layout.e to mapOf(R.id.z0 to tv, R.id.t to tv),
        R.layout.f to mapOf(R.id.o to tv, R.id.U to tv, R.id.J to rv),
        R.layout.g to mapOf(R.id.r to EditText::class.java),
        R.layout.i to mapOf(R.id.q0 to tv, R.id.u0 to tv),
        R.layout.j to mapOf(R.id.T to pb, R.id.L to rv),
        R.layout.k to mapOf(R.id.V to tv),
        R.layout.l to mapOf(
            R.id.p to FrameLayout::class.java, R.id.j to tv, R.id.z to View::class.java,
            R.id.e to LinearLayoutCompat::class.java, R.id.x to iv, R.id.a0 to tv, R.id.Y to tv,
            R.id.d to iv, R.id.P to View::class.java, R.id.T to View::class.java
        ),
        R.layout.m to mapOf(R.id.W to rv, R.id.T to pb),
        R.layout.n to mapOf(
            R.id.f to Button::class.java, R.id.H to iv, R.id.F to iv, R.id.G to iv,
            R.id.R to AppCompatTextView::class.java, R.id.X to LinearLayout::class.java,
            R.id.w to FrameLayout::class.java, R.id.T to pb, R.id.g to ImageButton::class.java,
            R.id.N to LinearLayout::class.java, R.id.i0 to tv, R.id.h0 to tv, R.id.d0 to tv,
            R.id.e0 to tv, R.id.C to iv
        ),
        R.layout.o to emptyMap(),
        R.layout.p to mapOf(R.id.A to View::class.java, R.id.k0 to tv, R.id.l0 to tv, R.id.i to ViewGroup::class.java),
        R.layout.q to emptyMap(),
        R.layout.r to mapOf(R.id.t0 to tv, R.id.q to EditText::class.java, R.id.y0 to tv),
        R.layout.s to mapOf(R.id.m to iv, R.id.n to tv, R.id.l to iv),
        R.layout.t to mapOf(
            R.id.k to CheckBox::class.java, R.id.d0 to tv, R.id.v to FlexboxLayout::class.java, R.id.D to iv
        ),
        R.layout.u to mapOf(
            R.id.u to FrameLayout::class.java, R.id.b0 to tv, R.id.c0 to tv, R.id.b to tv,
            R.id.c to tv, R.id.a to tv, R.id.f0 to tv, R.id.E to iv
        ),
        R.layout.v to mapOf(R.id.m0 to tv, R.id.r0 to tv, R.id.g0 to tv, R.id.I to iv),
        R.layout.w to mapOf(R.id.n0 to tv, R.id.o0 to tv, R.id.s0 to tv, R.id.x0 to tv),
        R.layout.x to mapOf(R.id.S to tv)
    )

    @Test
    fun everyLayoutInflatesWithTheViewsTheCodeLooksUp() {
        for ((layout, ids) in layouts) {
            // Layouts o and q map to empty id sets, so this loop only inflates them and their
            // roots are checked at the end.
            val root = inflate(layout)
            // Entry names serve only to make failure messages readable, e.g. "layout a lacks Z".
            val name = context.resources.getResourceEntryName(layout)
            for ((id, type) in ids) {
                // findViewById also matches the root itself, so an id placed on the root counts as
                // found.
                val view = root.findViewById<View>(id)
                val idName = context.resources.getResourceEntryName(id)
                assertNotNull("layout $name lacks $idName", view)
                // isInstance accepts subclasses, so a view of a more specific class than the one
                // expected still passes; the message names the class actually found.
                assertTrue("layout $name: $idName is ${view.javaClass.name}", type.isInstance(view))
            }
        }
        // header margin (BaseDialog), LayoutManagers the code does not set, popup tags, rows and containers
        val a = inflate(R.layout.a)
        // The view's params must be MarginLayoutParams, or a cast to them in code fails.
        assertTrue(a.findViewById<View>(R.id.Q).layoutParams is ViewGroup.MarginLayoutParams)
        // A RecyclerView with no layout manager lays out no rows, so these three must get a
        // LinearLayoutManager from their XML.
        for ((layout, id) in listOf(R.layout.c to R.id.K, R.layout.f to R.id.J, R.layout.j to R.id.L)) {
            assertTrue(inflate(layout).findViewById<RecyclerView>(id).layoutManager is LinearLayoutManager)
        }
        val w = inflate(R.layout.w)
        for (id in listOf(R.id.n0, R.id.o0, R.id.s0, R.id.x0)) {
            // Each view must carry its own entry name as a String tag, e.g. view n0 has tag "n0";
            // a missing or non-String tag makes the cast throw.
            assertEquals(context.resources.getResourceEntryName(id), w.findViewById<View>(id).tag as String)
        }
        // The CheckBox must report isClickable false, so it does not consume taps itself.
        assertFalse(inflate(R.layout.t).findViewById<CheckBox>(R.id.k).isClickable)
        assertTrue(inflate(R.layout.o) is ViewGroup)
        assertTrue(inflate(R.layout.q) is Button)
    }

    @Test
    fun valuesResolveAndFormat() {
        val res = context.resources
        // Formatting W with "u" must yield exactly one URLSpan whose url is that argument;
        // single() throws if there are none or several.
        val link = HtmlCompat.fromHtml(res.getString(R.string.W, "u"), HtmlCompat.FROM_HTML_MODE_LEGACY) as Spanned
        assertEquals("u", link.getSpans(0, link.length, URLSpan::class.java).single().url)
        // toString drops the HTML markup, leaving the formatted text "U 5".
        assertEquals("U 5", HtmlCompat.fromHtml(res.getString(R.string.U, 5), HtmlCompat.FROM_HTML_MODE_LEGACY).toString())
        // The first 2 selects the plural form and the second fills its placeholder.
        assertEquals("b 2", res.getQuantityString(R.plurals.b, 2, 2))
        val m = ContextCompat.getDrawable(context, R.drawable.M)!!
        m.state = intArrayOf(android.R.attr.state_selected)
        // M must be a state-dependent drawable: the child shown while selected has to be a
        // different object from the one shown with an empty state.
        val selected = m.current
        m.state = intArrayOf()
        assertTrue(selected !== m.current)
        // upper-case names resolve through aliases; tab icons need a size to show as compound drawables
        for (d in listOf(R.drawable.A, R.drawable.L, R.drawable.z, R.drawable.icon_11)) {
            assertTrue(ContextCompat.getDrawable(context, d)!!.intrinsicWidth > 0)
        }
        assertNotNull(ContextCompat.getDrawable(context, R.drawable.S))
        // The whole raw file is read; takeIf yields null unless its length is between 44 and 8000
        // bytes inclusive, which makes assertNotNull fail.
        assertNotNull(res.openRawResource(R.raw.a).use { it.readBytes() }.takeIf { it.size in 44..8000 })
    }
}
