/*
 * Reports a device as rooted when any of three checks passes, and stops at the first that does:
 * build tags contain test-keys, one of four known su or superuser paths exists, or a su process
 * can be started.
 */
package com.selmedor.dealer.util

import android.os.Build

import java.io.File

class Root {

    fun isDeviceRooted(): Boolean {
        if (checkRootMethod1())
            return true
        if (checkRootMethod2())
            return true
        if (checkRootMethod4())
            return true
        return false
    }

    // Builds signed with test keys
    protected fun checkRootMethod1(): Boolean {
        val buildTags = Build.TAGS
        // Build.TAGS can be null, so the null test must come first.
        return buildTags != null && buildTags!!.contains("test-keys")
    }

    // Known su binaries and superuser packages
    protected fun checkRootMethod2(): Boolean {
        // Any exception from these file checks is swallowed, so an error counts as not rooted.
        try {
            val paths = ArrayList<File>()
            paths.add(File("/system/bin/su"))
            paths.add(File("/system/xbin/su"))
            paths.add(File("/system/app/SuperUser.apk"))
            paths.add(File("/data/data/com.noshufou.android.su"))
            for (path in paths) {
                if (path.exists()) {
                    return true
                }
            }
        } catch (e: Exception) {
            // FAIL
        }

        return false
    }

    // Rooted if su can be started
    protected fun checkRootMethod4(): Boolean {
        try {
            // Only whether exec succeeds matters: the process is destroyed at once, and a failed
            // start throws and gives false.
            Runtime.getRuntime().exec("su").destroy()
            return true
        } catch (e: Exception) {
            return false
        }
    }

}
