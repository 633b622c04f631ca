/*
 * Holder whose fields all start null; every setter is internal, so only code in the same module
 * can assign them.
 */
package com.selmedor.dealer.data

class AppData {
    var key: String? = null
        internal set
    var mnc: String? = null
        internal set
    var ist: String? = null
        internal set
    var setting: SettingData? = null
        internal set
    var deploy: VersionData? = null
        internal set
    var newKey: String? = null
        internal set
}
