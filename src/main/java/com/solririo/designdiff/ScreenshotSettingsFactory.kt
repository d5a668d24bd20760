/*
 * Creates a screenshot capturer for the service. Its width comes from the default display's short
 * side and its height from the long side, as DisplayHelper reports them.
 */
package com.solririo.designdiff

import com.solririo.designdiff.dimens.DisplayHelper
import com.solririo.designdiff.utils.screenshots.ScreenshotCapturer

internal class ScreenshotSettingsFactory(
    private val service: MainService
) : () -> ScreenshotCapturer {
    override fun invoke(): ScreenshotCapturer {
        val width = DisplayHelper.getShortSide(service, service.windowManager.defaultDisplay)
        val height = DisplayHelper.getLongSide(service, service.windowManager.defaultDisplay)
        return ScreenshotCapturer(service, width, height)
    }
}
