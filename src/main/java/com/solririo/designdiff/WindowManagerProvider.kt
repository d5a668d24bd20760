/*
 * Implements the function type () -> WindowManager, so an instance can be passed straight to lazy
 * and the service is fetched only when first read.
 */
package com.solririo.designdiff

import android.content.Context
import android.view.WindowManager

/**
 * The context's WindowManager, suitable as a lazy initializer.
 */
internal class WindowManagerProvider(private val context: Context) : () -> WindowManager {

    override fun invoke(): WindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
}
