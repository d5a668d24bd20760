/*
 * Reports the display's real size along one axis, choosing width or height from the current
 * configuration orientation.
 */
package com.solririo.designdiff.dimens

import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.view.Display

class DisplayHelper {

    companion object {

        fun getLongSide(context: Context, display: Display): Int {
            val orientation = context.resources.configuration.orientation
            val size = Point()
            // getRealSize gives the full display size, including areas taken by system
            // decorations.
            display.getRealSize(size)
            // Any orientation other than portrait counts as landscape. For example, a real size of
            // 1080×1920 in portrait gives a long side of 1920.
            return if (orientation == Configuration.ORIENTATION_PORTRAIT) size.y else size.x
        }

        fun getShortSide(context: Context, display: Display): Int {
            val orientation = context.resources.configuration.orientation
            val size = Point()
            display.getRealSize(size)
            return if (orientation == Configuration.ORIENTATION_PORTRAIT) size.x else size.y
        }
    }
}
