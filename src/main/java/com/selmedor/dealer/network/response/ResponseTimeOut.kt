/*
 * A Response preset with the caller's request code and the timeout response code.
 */
package com.selmedor.dealer.network.response

class ResponseTimeOut(reqCode: Int) : Response() {
    init {
        requestCode = reqCode
        responseCode = RESPONSE_TIMEOUT
    }
}
