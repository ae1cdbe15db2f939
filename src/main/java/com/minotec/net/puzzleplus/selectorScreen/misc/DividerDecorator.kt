/*
 * Spaces RecyclerView items along the axis set by orientation, where 1 is vertical and 0 is
 * horizontal, matching RecyclerView's constants. The first item gets startSpacing before it, the
 * others get spacing, and the last gets endSpacing after it.
 */
package com.minotec.net.puzzleplus.selectorScreen.misc

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class DividerDecorator(
    val startSpacing: Int,
    val spacing: Int,
    val endSpacing: Int,
    val orientation: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Adapter position of the view, -1 when it has none
        val currentVisibleItemPos = parent.getChildAdapterPosition(view)

        // Without an adapter the offsets are left as they came in.
        val itemCount = parent.adapter?.itemCount ?: return
        val lastItemPos = itemCount - 1

        // Vertical list
        if (orientation == 1) {
            outRect.top = when (currentVisibleItemPos) {
                -1 -> 0
                0 -> startSpacing
                else -> spacing
            }
            // Vertical rows get spacing both below and above, so the gap between them is twice
            // spacing; with spacing 8 it is 16 px.
            outRect.bottom = if (currentVisibleItemPos == lastItemPos) {
                endSpacing
            } else if (currentVisibleItemPos == -1) {
                0
            } else {
                spacing
            }
        // Horizontal list
        } else if (orientation == 0) {
            outRect.left = when (currentVisibleItemPos) {
                -1 -> 0
                0 -> startSpacing
                else -> spacing
            }
            // Horizontal items get no right offset except the last, so the gap between them equals
            // spacing alone.
            outRect.right = if (currentVisibleItemPos == lastItemPos) {
                endSpacing
            } else {
                0
            }
        }
    }
}
