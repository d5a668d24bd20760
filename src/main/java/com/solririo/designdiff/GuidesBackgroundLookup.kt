/*
 * Loads the repeating guides background drawable from the context's resources. The result is
 * nullable because ContextCompat.getDrawable may return null.
 */
package com.solririo.designdiff

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat

internal class GuidesBackgroundLookup(private val context: Context) : () -> Drawable? {

    override fun invoke(): Drawable? = ContextCompat.getDrawable(context, R.drawable.guides_background_repeat)
}
