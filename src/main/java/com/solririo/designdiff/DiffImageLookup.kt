/*
 * Fetches the host's diffImage view as a DesignImageView on every invocation.
 */
package com.solririo.designdiff

internal class DiffImageLookup(private val host: OverlayHost) : () -> DesignImageView {

    override fun invoke(): DesignImageView = host.findViewById(R.id.diffImage)
}
