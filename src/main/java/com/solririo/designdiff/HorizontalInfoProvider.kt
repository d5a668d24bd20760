/*
 * Looks up the horizontal guides' info label in group afresh on every invocation, typed as
 * TextView.
 */
package com.solririo.designdiff

import android.view.ViewGroup
import android.widget.TextView

internal class HorizontalInfoProvider(private val group: ViewGroup) : () -> TextView {

    override fun invoke(): TextView {
        return group.findViewById<TextView>(R.id.horizontalGuidesInfo)
    }
}
