/*
 * Wraps the host's fullContent in a new FullContentView on every invocation.
 */
package com.solririo.designdiff

internal class FullContentLookup(private val host: OverlayHost) : () -> FullContentView {

    override fun invoke(): FullContentView = FullContentView(host.fullContent)
}
