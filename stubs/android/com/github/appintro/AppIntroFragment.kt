// Stand-in for AppIntro's AppIntroFragment: one slide (title, image, description) in the given colours and fonts, built in code.
package com.github.appintro

import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

class AppIntroFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val context = requireContext()
        val padding = (32 * resources.displayMetrics.density).toInt()
        val title = TextView(context).apply {
            text = args.getCharSequence(TITLE)
            // A zero colour leaves the title transparent; AppIntro skips a zero colour and keeps
            // the default.
            setTextColor(args.getInt(TITLE_COLOR))
            textSize = 26f
            gravity = Gravity.CENTER
        }
        val image = ImageView(context).apply {
            if (args.getInt(IMAGE) != 0) setImageResource(args.getInt(IMAGE))
            setPadding(0, padding, 0, padding)
        }
        val description = TextView(context).apply {
            text = args.getCharSequence(DESCRIPTION)
            // The description works the same way: zero gives transparent text here, unlike
            // AppIntro.
            setTextColor(args.getInt(DESCRIPTION_COLOR))
            textSize = 16f
            gravity = Gravity.CENTER
        }
        applyFont(title, args.getInt(TITLE_FONT))
        applyFont(description, args.getInt(DESCRIPTION_FONT))
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setBackgroundColor(args.getInt(BACKGROUND_COLOR))
            setPadding(padding, padding, padding, padding)
            addView(title, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
            addView(image, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
            addView(description, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        }
    }

    private fun applyFont(view: TextView, fontRes: Int) {
        if (fontRes == 0) return
        ResourcesCompat.getFont(view.context, fontRes, object : ResourcesCompat.FontCallback() {
            override fun onFontRetrieved(typeface: Typeface) {
                view.typeface = typeface
            }

            override fun onFontRetrievalFailed(reason: Int) {
            }
        }, null)
    }

    companion object {
        private const val TITLE = "title"
        private const val DESCRIPTION = "description"
        private const val IMAGE = "image"
        private const val BACKGROUND_COLOR = "backgroundColor"
        private const val TITLE_COLOR = "titleColor"
        private const val DESCRIPTION_COLOR = "descriptionColor"
        private const val TITLE_FONT = "titleFont"
        private const val DESCRIPTION_FONT = "descriptionFont"

        @JvmStatic
        fun newInstance(
            title: CharSequence?,
            description: CharSequence?,
            imageDrawable: Int,
            backgroundColor: Int,
            titleColor: Int,
            descriptionColor: Int,
            titleTypefaceFontRes: Int,
            descriptionTypefaceFontRes: Int
        ): AppIntroFragment = AppIntroFragment().apply {
            arguments = Bundle().apply {
                putCharSequence(TITLE, title)
                putCharSequence(DESCRIPTION, description)
                putInt(IMAGE, imageDrawable)
                putInt(BACKGROUND_COLOR, backgroundColor)
                putInt(TITLE_COLOR, titleColor)
                putInt(DESCRIPTION_COLOR, descriptionColor)
                putInt(TITLE_FONT, titleTypefaceFontRes)
                putInt(DESCRIPTION_FONT, descriptionTypefaceFontRes)
            }
        }
    }
}
