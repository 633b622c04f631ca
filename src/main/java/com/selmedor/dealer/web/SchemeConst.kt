package com.selmedor.dealer.web

object SchemeConst {
    // 카메라 실행 명령
    @JvmField
    val OPEN_CAMERA_SCHEME = "auto://openCamera"

    // 메타데이터 읽기/전달
    @JvmField
    val READ_META_HTML_SCHEME = "auto://readMetaHtml"
    @JvmField
    val PUT_META_INFO_SCHEME = "auto://putMetaInfo"

    /**
     * 자동차드라이버 플로딩 메뉴
     */
    @JvmField
    val NEED_FLOATING_MENU_SCHEME = "auto://needFloatingMenu"
    // 자동차드라이버 닫기
    @JvmField
    val SELF_CLOSE_SCHEME = "auto://close?type=self"

    /**
     * 로그인 처리 Scheme
     */
    @JvmField
    val SEND_DEVICE_TOKEN = "autodealer://setDevice"
    @JvmField
    val SET_LOGOUT = "autodealer://logout"
}
