package com.minotec.net.puzzleplus.view

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A TextView that renders the HTML tags present in its text once inflated.
 */
class HtmlTextView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet?
) : AppCompatTextView(context, attrs) {

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Runs once after inflation; text set later is shown without HTML parsing.
        text = Html.fromHtml(text.toString())
    }
}
