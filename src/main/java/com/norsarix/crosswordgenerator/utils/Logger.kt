/*
 * A wrapper over android.util.Log. It tags each line with the calling file's name and appends the
 * caller's method and line, read from the stack at a fixed depth. Error calls also go to
 * YandexMetrica, and logEvent sends only there. INFO and higher get the full class and file
 * location; VERBOSE and DEBUG get a short "(method:line)" suffix.
 */
package com.norsarix.crosswordgenerator.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import com.yandex.metrica.YandexMetrica
import java.util.Locale

open class Logger {

    private fun getLoggedStackTraceElement(depth: Int): StackTraceElement {
        // Index 6 relies on a fixed call depth from the public methods through log() and
        // createMessage() or createTag(); e(message) calls createMessage() itself, one frame
        // shallower, so it passes 5. Adding or removing a wrapper, or an override that calls
        // super, shifts which frame is reported.
        return Thread.currentThread().stackTrace[depth]
    }

    open fun v(message: String) {
        log(Log.VERBOSE, message)
    }

    open fun i(message: String) {
        log(Log.INFO, message)
    }

    open fun d(message: String) {
        log(Log.DEBUG, message)
    }

    open fun d(exception: Throwable) {
        // The exception is logged as its full stack trace text at debug level and is not reported.
        log(Log.DEBUG, Log.getStackTraceString(exception))
    }

    open fun w(message: String) {
        log(Log.WARN, message)
    }

    open fun w(message: String, exception: Throwable) {
        log(Log.WARN, "$message\n${Log.getStackTraceString(exception)}")
    }

    open fun e(message: String) {
        log(Log.ERROR, message)
        // The report text is built separately, with the location attached, at depth 5 because this
        // call is one frame shallower than log().
        YandexMetrica.reportError(message, createMessage(message, Log.ERROR, 5))
    }

    open fun e(exception: Throwable) {
        log(Log.ERROR, Log.getStackTraceString(exception))
        // An exception without a message is reported under the text "error".
        YandexMetrica.reportError(exception.message ?: "error", exception)
    }

    open fun logEvent(event: String) {
        YandexMetrica.reportEvent(event)
    }

    private fun log(level: Int, message: String) {
        val msg = createMessage(message, level, 6)
        Log.println(level, createTag(), msg)
    }

    private fun createMessage(message: String, level: Int, depth: Int): String {
        val stackTraceElement = getLoggedStackTraceElement(depth)
        val methodName = stackTraceElement.methodName
        val lineNumber = stackTraceElement.lineNumber

        return if (level >= Log.INFO) {
            String.format(Locale.getDefault(), "%s\nat %s.%s(%s:%d)", message, stackTraceElement.className, methodName,
                    stackTraceElement.fileName, lineNumber)
        } else {
            String.format(Locale.getDefault(), "%s (%s:%d)", message, methodName, lineNumber)
        }
    }

    private fun createTag(): String {
        // Depth 6 matches the frame that log() sees, so the tag and the message name the same
        // caller.
        val fileName = getLoggedStackTraceElement(6).fileName

        // Only a ".java" suffix is removed; a Kotlin caller keeps ".kt", as in "MainActivity.kt".
        return fileName.replace(".java", "")
    }

    private fun getInfo(context: Context): String {
        return String.format("Version: %s\nDevice model: %s\nFirmware version: %s\nBuild number: %s",
                getVersionNumber(context),
                Build.MODEL,
                Build.VERSION.RELEASE,
                Build.DISPLAY)
    }

    private fun getVersionNumber(context: Context): String {
        val packageManager = context.packageManager

        return try {
            val info = packageManager.getPackageInfo(context.packageName, 0)
            // An unknown package falls back to "?" below.
            info.versionName
        } catch (exception: PackageManager.NameNotFoundException) {
            "?"
        }

    }
}
