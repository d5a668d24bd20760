/*
 * Owns the horizontal and vertical guide pairs on the content group, placing the horizontal pair
 * along the width and the vertical pair along the height. setGuides turns pairs on or off and puts
 * each pair at the content's thirds only the first time, so later toggles keep where the user left
 * them. Touch events go to both pairs, and a touch counts as consumed if either pair takes it.
 */
package com.solririo.designdiff

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solririo.designdiff.GuidePairController.Orientation

/**
 * The two guide pairs over the content group. They start off, and the first time a pair is
 * switched on its guides sit at a third and two thirds of the content.
 */
class FullContentHolder(private val content: ViewGroup) {

    val horizontal: GuidePairController = object : GuidePairController(content, Orientation.HORIZONTAL) {
        override val label = HorizontalInfoProvider(content)()
        override val firstGuide = HorizontalFirstGuideProvider(content)()
        override val secondGuide = HorizontalSecondGuideProvider(content)()
    }

    val vertical: GuidePairController = object : GuidePairController(content, Orientation.VERTICAL) {
        override val label: TextView = content.findViewById(R.id.verticalGuidesInfo)
        override val firstGuide = VerticalGuideLookup(content)()
        override val secondGuide: View = content.findViewById(R.id.verticalGuideSecond)
    }

    /**
     * Pairs already placed. add returns true only on a pair's first switch-on, which triggers the
     * one-time placement.
     */
    private val placed = mutableSetOf<GuidePairController>()

    val anyEnabled: Boolean
        get() = horizontal.isEnabled() || vertical.isEnabled()

    init {
        for (pair in listOf(horizontal, vertical)) {
            pair.firstGuide.background = GuidesBackgroundLookup(content.context)()
            pair.secondGuide.background = GuidesBackgroundLookup(content.context)()
            pair.setGuidesEnabled(false)
        }
    }

    /**
     * Uses the content's current size, so the content must already be laid out. With width 320,
     * the horizontal guides go to 106.7 and 213.3.
     */
    fun setGuides(horizontalOn: Boolean, verticalOn: Boolean) {
        enable(horizontal, horizontalOn, content.width)
        enable(vertical, verticalOn, content.height)
    }

    private fun enable(pair: GuidePairController, enabled: Boolean, size: Int) {
        pair.setGuidesEnabled(enabled)
        if (enabled && placed.add(pair)) {
            pair.moveFirstGuide(size / 3f)
            pair.moveSecondGuide(size * 2 / 3f)
        }
    }

    // Both pairs see every event, so a release always ends a drag.
    fun onGuideTouch(event: MotionEvent): Boolean = horizontal.onGuideTouch(event) or vertical.onGuideTouch(event)
}
