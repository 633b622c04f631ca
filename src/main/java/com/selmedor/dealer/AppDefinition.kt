package com.selmedor.dealer

object AppDefinition {

    // TODO : 배포시, false로 수정
    @JvmField
    val TEST_MODE = false

    // TODO : Debug 로그 출력 여부, 배포시 false로 !!!
    @JvmField
    val DEBUGGING = false

    /**
     * Appended to the update info path in UrlConst to name the JSON file.
     */
    val MOBILE_APPID = "auto_dealer_apk"
}
