// Stand-in for the crash-reporting service's SDK, which no registry here serves: it starts nothing.
package io.fabric.sdk.android

import android.content.Context

object Fabric {

    /**
     * Returns Unit, whereas Fabric's with returns its instance.
     */
    @JvmStatic
    fun with(context: Context, vararg kits: Any) = Unit
}
