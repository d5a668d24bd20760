/*
 * Passes each slider value unchanged to the service's diff image as its new alpha.
 */
package com.solririo.designdiff

internal class AlphaSliderListener(
    private val service: MainService
) : (Int) -> Unit {
    override fun invoke(value: Int) {
        applyAlpha(value)
    }

    fun applyAlpha(value: Int) {
        service.diffImage.updateAlpha(value)
    }
}
