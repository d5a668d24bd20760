/*
 * Each invocation wraps the host's current fullContent in a new FullContentHolder.
 */
package com.solririo.designdiff

internal class FullContentProvider(private val host: OverlayHost) : () -> FullContentHolder {

    override fun invoke(): FullContentHolder {
        return FullContentHolder(host.fullContent)
    }
}
