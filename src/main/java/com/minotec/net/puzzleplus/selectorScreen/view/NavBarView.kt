/*
 * Paginates with a row of eleven buttons. When there are fewer pages than buttons, each button is
 * a page number. Otherwise the end buttons become <<, <, > and >>, and the middle buttons show a
 * window of page numbers around the current page. Every click listener only assigns curPage, whose
 * setter fires onPage and rebuilds the buttons; setting totalPages just rebuilds them. Neither
 * property may be assigned before inflation finishes, because updateButtons reads the lateinit
 * pageBtns filled in onFinishInflate.
 */
package com.minotec.net.puzzleplus.selectorScreen.view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.children
import com.minotec.net.puzzleplus.R

class NavBarView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * In layout order: nine page buttons, then next and end. The first two and the last two are
     * reused as the arrow buttons.
     */
    lateinit var pageBtns: ArrayList<FrameLayout>

    /**
     * Zero-based; buttons show curPage + 1. The setter stores any value without clamping.
     */
    var curPage: Int = 0 // What page the user is on
        set(value) {
            field = value
            onPage?.invoke(field)
            updateButtons()
        }
    var totalPages: Int = 20
        set(value) {
            field = value
            updateButtons()
        }

    var onPage: ((Int) -> Unit)? = null

    override fun onFinishInflate() {
        super.onFinishInflate()

        pageBtns = arrayListOf<FrameLayout>(
            findViewById(R.id.prevBtn1),
            findViewById(R.id.prevBtn2),
            findViewById(R.id.prevBtn3),
            findViewById(R.id.prevBtn4),
            findViewById(R.id.prevBtn5),
            findViewById(R.id.prevBtn6),
            findViewById(R.id.prevBtn7),
            findViewById(R.id.prevBtn8),
            findViewById(R.id.prevBtn9),
            findViewById(R.id.nextBtn),
            findViewById(R.id.endBtn),
        )
        updateButtons()

    }


    fun updateButtons() {
        // density converts the 40dp and 60dp button sizes into pixels.
        val scale = context.resources.displayMetrics.density
        // show << < [pages] > >> when there are more pages than buttons

        if (totalPages < pageBtns.size) {
            // Example: totalPages = 5 labels buttons 1 to 5 and hides the other six. totalPages =
            // 11 takes the else branch because 11 is not less than 11.
            for (i in pageBtns.indices) {
                pageBtns[i].let {
                    (it.children.first() as TextView).text = (i + 1).toString()
                    it.visibility = if (i < totalPages) View.VISIBLE else View.GONE
                    // button disable if curPage is in this position
                    if (i == curPage) {
                        it.layoutParams.width = (40 * scale).toInt()
                        it.layoutParams.height = (60 * scale).toInt()
                        it.background = ColorDrawable(context.resources.getColor(R.color.buttonSelectedBack))
                        it.setOnClickListener(null)
                    }
                    else {
                        it.layoutParams.width = (40 * scale).toInt()
                        it.layoutParams.height = (40 * scale).toInt()
                        it.background = context.resources.getDrawable(R.drawable.border_button)
                        it.setOnClickListener { curPage = i }
                    }
                }
            }
        }
        else {
            // Shows every button again, which undoes any hiding left over from the short-list
            // branch.
            pageBtns.forEach { it.visibility = View.VISIBLE }
            // On the first page the << and < slots carry page numbers instead of arrows; on the
            // last page the same holds for > and >>.
            val showFront = (curPage > 0)
            val showBack = (curPage < totalPages - 1)


            if (showFront) {
                // [<<] button
                pageBtns[0].let {
                    (it.children.first() as TextView).text = "<<"
                    it.layoutParams.width = (40 * scale).toInt()
                    it.layoutParams.height = (40 * scale).toInt()
                    it.background = context.resources.getDrawable(R.drawable.border_button)
                    it.setOnClickListener { curPage = 0 }
                }

                // [<] button
                pageBtns[1].let {
                    (it.children.first() as TextView).text = "<"
                    it.layoutParams.width = (40 * scale).toInt()
                    it.layoutParams.height = (40 * scale).toInt()
                    it.background = context.resources.getDrawable(R.drawable.border_button)
                    it.setOnClickListener { curPage -= 1 }
                }
            }

            if (showBack) {
                // [>>] button
                pageBtns[pageBtns.size - 1].let {
                    (it.children.first() as TextView).text = ">>"
                    it.layoutParams.width = (40 * scale).toInt()
                    it.layoutParams.height = (40 * scale).toInt()
                    it.background = context.resources.getDrawable(R.drawable.border_button)
                    it.setOnClickListener {
                        curPage = totalPages - 1
                    }
                }

                // [>] button
                pageBtns[pageBtns.size - 2].let {
                    (it.children.first() as TextView).text = ">"
                    it.layoutParams.width = (40 * scale).toInt()
                    it.layoutParams.height = (40 * scale).toInt()
                    it.background = context.resources.getDrawable(R.drawable.border_button)
                    it.setOnClickListener {
                        curPage += 1
                    }
                }
            }

            // totalPages is at least 11 here, so at least one arrow pair is always shown and
            // either 7 or 9 number buttons remain.
            var numButtons = pageBtns.size
            if (showFront) numButtons -= 2
            if (showBack) numButtons -= 2


            // The offset of 2 skips the << and < slots when they are in use.
            for (i in 0 until numButtons) {
                // shift everything over by 2 indices if we are showing front buttons/etc.
                pageBtns[i + (if (showFront) 2 else 0)].let {
                    var page = 0

                    // near the start
                    if (curPage < 4) {
                        (it.children.first() as TextView).text = (i + 1).toString()
                        page = i

                    }
                    // near the end
                    else if (curPage > totalPages - 4) {
                        (it.children.first() as TextView).text = (totalPages - numButtons + i + 1).toString()
                        page = totalPages - numButtons + i

                    }
                    // in the middle, centered on the current page
                    else {
                        (it.children.first() as TextView).text = (curPage + i - (numButtons / 2) + 1).toString()
                        page = curPage + i - (numButtons / 2)
                    }

                    // The selected button is drawn 60dp tall with a solid background and gets no
                    // click listener. The others get a listener that captures this button's own
                    // page, so a tap jumps straight to the page it displays.
                    if (page == curPage) {
                        it.layoutParams.width = (40 * scale).toInt()
                        it.layoutParams.height = (60 * scale).toInt()
                        it.background = ColorDrawable(context.resources.getColor(R.color.buttonSelectedBack))
                        it.setOnClickListener(null)

                    }
                    else {
                        it.layoutParams.width = (40 * scale).toInt()
                        it.layoutParams.height = (40 * scale).toInt()
                        it.background = context.resources.getDrawable(R.drawable.border_button)
                        it.setOnClickListener {
                            curPage = page
                        }
                    }
                }
            }
        }

    }



}
