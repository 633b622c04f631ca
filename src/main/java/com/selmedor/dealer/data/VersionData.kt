/*
 * Version and update data, all null until assigned inside the module.
 */
package com.selmedor.dealer.data

class VersionData {
    var version: String? = null
        internal set
    var isForceUpdate: Boolean? = null
        internal set
    var downloadUrl: DownloadUrl? = null
        internal set

    /**
     * An inner class, so each DownloadUrl can only be created through an enclosing VersionData
     * instance.
     */
    inner class DownloadUrl {
        var playStore: String = "playStore"
            internal set
    }
}
