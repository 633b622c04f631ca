/*
 * Wraps one nullable url action value, which only code in the same module can set.
 */
package com.selmedor.dealer.data

class SettingData {
    var urlAction: UrlActionData? = null
        internal set
}
