/*
 * Finds the host's diffDragSeparator view each time the lookup is invoked.
 */
package com.solririo.designdiff

import android.view.View

internal class DragSeparatorLookup(private val host: OverlayHost) : () -> View {

    override fun invoke(): View = host.findViewById(R.id.diffDragSeparator)
}
