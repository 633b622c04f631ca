/*
 * Formats log lines under one shared TAG, adding the thread id, the calling class and method, and
 * the caller's file and line. Every public method checks DEBUG first, and since it is false, each
 * call returns without formatting or writing anything. buildMessage only runs once DEBUG is set to
 * true.
 */
package com.selmedor.dealer.util;

import android.util.Log;

import java.util.Locale;

/** note: 코드 식별이 쉽게 TAG를 모두 동일하게 부여함.
 * [(0) 쓰레드ID] (1) 클래스명 # 메소드명 : (2) 메시지  ((3) 함수호출부)
 *   (0)  - long, 00000}~{99999}
 *   (1)  - ex: SMSend # doSMS
 *   (2)  - 로그 메시지 (Format 처리)
 *   (3)  - ex: MainActivity:230
 */
public class Microlog {
    static final String TAG = "AutoDealer";
    static final boolean DEBUG = false;

    /**
     * A call that passes no extra arguments hands over an empty array, not null, so the message
     * still goes through String.format.
     */
    private static String buildMessage(String format, Object...args) {
        if (args != null)
            format = String.format(Locale.getDefault(), format, args);

        StackTraceElement[] sta = new Throwable().fillInStackTrace().getStackTrace();
        String className = "<unknown>";
        int lineNumber = -1;
        String fileName = "<unknown>";

        // stack[0]는 이 함수(buildMessage)호출, stack[1]은 debug/e/w, stack[2]가 진짜 호출부.
        for (int stackIndex = 2; stackIndex < sta.length; stackIndex++) {
            if (!sta[stackIndex].getClass().equals(Microlog.class)) {
                className = sta[stackIndex].getClassName();

                // Keeps only the part after the last dot and then after the last dollar sign; for
                // example, a.b.Outer$Inner becomes Inner.
                className = className.substring(className.lastIndexOf('.') + 1);
                className = className.substring(className.lastIndexOf('$') + 1);

                className += " # " + sta[stackIndex].getMethodName();

                lineNumber = sta[stackIndex].getLineNumber();

                fileName = sta[stackIndex].getFileName();

                break;
            }
        }
        // Thread 12 in MainActivity.onCreate, for example, gives [00012] MainActivity # onCreate :
        // text  (MainActivity.java:230). If no frame was taken, the unknown placeholders and -1
        // stay.
        return String.format(Locale.getDefault(), "[%05d] %s : %s  (%s:%d)", Thread.currentThread().getId(), className, format, fileName, lineNumber);
    }

    public static void debug(String msg) { if (DEBUG) Log.d(TAG, buildMessage(msg)); }
    public static void e(String msg) { if (DEBUG) Log.e(TAG, buildMessage(msg)); }
    public static void e(String format, Object...args) { if (DEBUG) Log.e(TAG, buildMessage(format, args)); }
    public static void e(Throwable tr, String format, Object...args) { if (DEBUG) Log.e(TAG, buildMessage(format, args), tr); }

    @Deprecated
    public static void e(String tag, String msg) { if (DEBUG) Log.e(TAG, buildMessage(msg)); }
    @Deprecated
    public static void w(String tag, String msg) { if (DEBUG) Log.w(TAG, buildMessage(msg)); }
}
