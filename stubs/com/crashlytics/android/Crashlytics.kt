// Stand-in for the crash-reporting service's kit, which no registry here serves: it reports nothing.
package com.crashlytics.android

class Crashlytics
