// Stand-in for AppIntro's AppIntro: an activity that shows the added slides one at a time, with skip, next and done buttons built in code.
package com.github.appintro

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

abstract class AppIntro : AppCompatActivity() {
    private val slides = mutableListOf<Fragment>()
    private var currentIndex = 0
    private val containerId = View.generateViewId()
    private lateinit var bar: LinearLayout
    private lateinit var separator: View
    private lateinit var indicator: LinearLayout
    private lateinit var skipButton: TextView
    private lateinit var nextButton: TextView
    private lateinit var doneButton: TextView
    private var selectedIndicatorColor = Color.DKGRAY
    private var unselectedIndicatorColor = Color.LTGRAY

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dp = resources.displayMetrics.density
        skipButton = button("Skip") { onSkipPressed(slides.getOrNull(currentIndex)) }
        // Only this button changes the slide, and only forward; unlike AppIntro, whose slides sit
        // in a swipeable pager, slides here cannot be swiped and there is no way back to an
        // earlier slide.
        nextButton = button("\u2192") { show(currentIndex + 1) }
        doneButton = button("Done") { onDonePressed(slides.getOrNull(currentIndex)) }
        indicator = LinearLayout(this).apply { gravity = Gravity.CENTER }
        separator = View(this)
        bar = LinearLayout(this).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(skipButton)
            addView(indicator, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
            addView(nextButton)
            addView(doneButton)
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(FrameLayout(this@AppIntro).apply { id = containerId }, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
            addView(separator, LinearLayout.LayoutParams(MATCH_PARENT, maxOf(1, dp.toInt())))
            addView(bar, LinearLayout.LayoutParams(MATCH_PARENT, (56 * dp).toInt()))
        })
        update()
    }

    protected fun addSlide(fragment: Fragment) {
        slides.add(fragment)
        if (slides.size == 1) show(0) else update()
    }

    protected open fun onSkipPressed(currentFragment: Fragment?) {
    }

    protected open fun onDonePressed(currentFragment: Fragment?) {
    }

    fun setBarColor(color: Int) {
        bar.setBackgroundColor(color)
    }

    fun setSeparatorColor(color: Int) {
        separator.setBackgroundColor(color)
    }

    fun setColorSkipButton(colorSkipButton: Int) {
        skipButton.setTextColor(colorSkipButton)
    }

    fun setColorDoneText(colorDoneText: Int) {
        doneButton.setTextColor(colorDoneText)
    }

    fun setNextArrowColor(color: Int) {
        nextButton.setTextColor(color)
    }

    protected fun setIndicatorColor(selectedIndicatorColor: Int, unselectedIndicatorColor: Int) {
        this.selectedIndicatorColor = selectedIndicatorColor
        this.unselectedIndicatorColor = unselectedIndicatorColor
        update()
    }

    fun setSkipText(text: CharSequence?) {
        skipButton.text = text
    }

    fun setDoneText(text: CharSequence?) {
        doneButton.text = text
    }

    private fun show(position: Int) {
        currentIndex = position
        supportFragmentManager.beginTransaction().replace(containerId, slides[position]).commit()
        update()
    }

    private fun update() {
        val last = currentIndex == slides.size - 1
        skipButton.visibility = if (last) View.INVISIBLE else View.VISIBLE
        nextButton.visibility = if (last) View.GONE else View.VISIBLE
        doneButton.visibility = if (last) View.VISIBLE else View.GONE
        val dp = resources.displayMetrics.density
        indicator.removeAllViews()
        for (i in slides.indices) {
            val dot = View(this)
            dot.background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(if (i == currentIndex) selectedIndicatorColor else unselectedIndicatorColor)
            }
            indicator.addView(dot, LinearLayout.LayoutParams((8 * dp).toInt(), (8 * dp).toInt()).apply {
                setMargins((4 * dp).toInt(), 0, (4 * dp).toInt(), 0)
            })
        }
    }

    private fun button(text: String, onClick: () -> Unit): TextView {
        val padding = (16 * resources.displayMetrics.density).toInt()
        return TextView(this).apply {
            this.text = text
            textSize = 16f
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
            setOnClickListener { onClick() }
        }
    }
}
