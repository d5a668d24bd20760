/*
 * Returns the host's view with the content id each time it is invoked.
 */
package com.solririo.designdiff

import android.view.ViewGroup

internal class ContentLookup(private val host: OverlayHost) : () -> ViewGroup {

    override fun invoke(): ViewGroup = host.findViewById(R.id.content)
}
