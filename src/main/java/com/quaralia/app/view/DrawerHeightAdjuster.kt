/*
 * Sets the section layout's height to the list's measured height, capped at 60% of the screen, and
 * is posted to run after layout. On a 2000 px screen the cap is 1200: a 1500 px list gives 1200,
 * an 800 px list gives 800, and exactly 1200 leaves the height unchanged.
 */
package com.quaralia.app.view

import com.qmuiteam.qmui.widget.section.QMUIStickySectionLayout
import modules.frame.app.util.LayoutHelper

class DrawerHeightAdjuster(private val layout: QMUIStickySectionLayout)
    : Runnable {
    override fun run() {
        val screenHeight = layout.resources.displayMetrics.heightPixels
        val target = (screenHeight * 0.6f).toInt() // get 60% of screen height
        val recyclerView = layout.recyclerView
        val recyclerViewHeight = recyclerView.height
        if (recyclerViewHeight > target) {
            LayoutHelper.setHeight(layout,
                null, target)
            return
        }
        if (recyclerViewHeight < target) {
            LayoutHelper.setHeight(layout,
                null, recyclerViewHeight)
            return
        }
    }
}
