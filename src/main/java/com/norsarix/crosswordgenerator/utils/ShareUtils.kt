/*
 * Hands work to other apps through the given activity. shareImage sends a JPEG file with a subject
 * and text through a chooser, and chooseFile asks for any openable text file. Both wrap building
 * and starting the intent in a catch that passes the exception to the logger, so the caller never
 * sees a failure.
 */
package com.norsarix.crosswordgenerator.utils

import android.app.Activity
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File

class ShareUtils(private val logger: Logger) {

    /**
     * The image reaches the receiving app through the manifest's FileProvider, which serves
     * filesDir/images.
     */
    fun shareImage(activity: Activity, subject: String, text: String, file: File) {
        try {
            // getUriForFile throws when the file lies outside the paths the provider serves; the
            // catch below logs that, and no chooser opens.
            val uri = FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", file)
            val intent = Intent(Intent.ACTION_SEND)
                .setType("image/jpeg")
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, text)
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // The chooser's title is the same subject.
            activity.startActivity(Intent.createChooser(intent, subject))
        } catch (e: Exception) {
            logger.e(e)
        }
    }

    /**
     * The picked file comes back to the activity's onActivityResult with requestCode.
     */
    fun chooseFile(activity: Activity, requestCode: Int) {
        try {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
                .setType("text/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
            activity.startActivityForResult(intent, requestCode)
        } catch (e: Exception) {
            logger.e(e)
        }
    }
}
