/*
 * Central table of server addresses. The base, home and app-data URLs are chosen between test and
 * release hosts by AppDefinition.TEST_MODE. The login, logout, image and cookie entries are fixed
 * strings.
 */
package com.selmedor.dealer.web

import com.selmedor.dealer.AppDefinition

object UrlConst {
    var TEST_URL = "http://dealer-test.example"
        private set
    var RELEASE_URL = "https://dealer.example"
        private set
    var STAGE_URL = "http://m.dealer-stage.example"
        private set

    // APP : 업데이트 정보를 받아오는 Url
    var BASE_SELMEDOR_API_URL_TEST = "http://www-test.shop.example"
        private set
    var BASE_SELMEDOR_API_URL_RELEASE = "http://www.shop.example"
        private set
    /**
     * Computed once when the object initializes, from the vars declared above it. A later change
     * to those vars would not update this value.
     */
    val BASE_SELMEDOR_API_URL = if (AppDefinition.TEST_MODE) BASE_SELMEDOR_API_URL_TEST else BASE_SELMEDOR_API_URL_RELEASE
    @JvmField
    val URL_APP_DATA = BASE_SELMEDOR_API_URL + "/GenFiles/JSON/MobileApp/version/" + AppDefinition.MOBILE_APPID + ".json"

    // 000. 환경별 기본 주소
    @JvmField
    val BASE_URL = if (AppDefinition.TEST_MODE) TEST_URL else RELEASE_URL


    @JvmField
    val HOME_URL = BASE_URL + "/"

    // 003. Login,LoginOut Url & Const
    @JvmField
    val LOGIN_URL = "https://login.shop.example/mobile/mobile_member_login.php"
    @JvmField
    val LOGIN_URL_CHANGED = "https://auth.shop.example/login"
    @JvmField
    val LOGIN_URL_DEV = "https://auth-test.shop.example/login"
    @JvmField
    val LOGOUT_URL = "https://login.shop.example/process_logout.php"
    @JvmField
    val LOGOUT_URL_CHANGED = "https://auth.shop.example/logout"
    @JvmField
    val LOGOUT_URL_DEV_CHANGED = "https://auth-test.shop.example/logout"
    @JvmField
    val SOCIAL_LOGOUT_URL = "http://m.cars.shop.example/social/logout.php"
    @JvmField
    val SOCIAL_LOGOUT_URL_DEV = "http://m.cars-test.shop.example/social/logout.php"

    // 004. 기타
    @JvmField
    val SELMEDOR_URL = "http://m.shop.example/"
    /**
     * The return address is percent-encoded because it is passed as a query value.
     */
    @JvmField
    val SETTING_LOGIN_URL = "https://login.shop.example/mobile/NewLoginForm.php?sReturnUrl=http%3A%2F%2Fm.cars.shop.example%2F"
    @JvmField
    val PCVERSION_URL = "http://cars.shop.example/"
    @JvmField
    val LOGIN_PASS_URL = "http://cars.shop.example/social"

    //Image
    @JvmField
    val URL_IMAGE_UPLOAD = "https://cars.shop.example/action/image.action.php"

    //쿠키 도메인
    @JvmField
    val WRITE_COOKIE_KEY_1 = "m.cars.shop.example"

    /**
     * Holds the same host as WRITE_COOKIE_KEY_1, so cookies are written and read under one domain.
     */
    @JvmField
    val READ_COOKIE_KEY = "m.cars.shop.example"
}
