// Stand-in for SpacingItemDecoration (com.github.grzegorzojdana:SpacingItemDecoration, JitPack, not reachable
// here): puts the horizontal gap between the columns and the vertical gap between the rows of a list or grid.
package com.grzegorzojdana.spacingitemdecoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(private val spacing: Spacing) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val spans = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val column = position % spans
        // each column gives up the same width, so the columns stay equal
        outRect.left = column * spacing.horizontal / spans
        outRect.right = spacing.horizontal - (column + 1) * spacing.horizontal / spans
        outRect.top = if (position >= spans) spacing.vertical else 0
    }
}
