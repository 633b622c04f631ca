/*
 * Marks a response as RESPONSE_ERROR for the given request code.
 */
package com.selmedor.dealer.network.response

class ResponseError(reqCode: Int) : Response() {
    init {
        requestCode = reqCode
        responseCode = RESPONSE_ERROR
    }
}
