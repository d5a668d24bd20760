package com.solririo.designdiff

import android.view.ViewGroup

/**
 * Builds a new FullContentHolder around the host's fullContent each time it is called.
 */
internal class FullContentProvider(private val host: OverlayHost) : () -> FullContentHolder {

    override fun invoke(): FullContentHolder {
        val owner: ViewGroup = host.fullContent

        return FullContentHolder(owner)
    }
}
