/*
 * Bitmap helpers: rendering a view into a bitmap at its natural size, writing a bitmap to a file
 * as JPEG, and making an image circular either on an ImageView or as a new bitmap. Both rounding
 * paths build a circular RoundedBitmapDrawable and log exceptions instead of throwing them.
 */
package com.norsarix.crosswordgenerator.extensions

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.norsarix.crosswordgenerator.utils.Logger
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

fun View.convertToBitmap(): Bitmap {
    val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
        0,
        View.MeasureSpec.UNSPECIFIED
    )
    val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
        0,
        View.MeasureSpec.UNSPECIFIED
    )
    // UNSPECIFIED specs let the view report the size it wants; measure and layout must run before
    // drawing, and a view measuring zero wide or high makes createBitmap throw.
    measure(widthMeasureSpec, heightMeasureSpec)
    layout(0, 0, measuredWidth, measuredHeight)
    val bitmap = Bitmap.createBitmap(
        measuredWidth,
        measuredHeight,
        Bitmap.Config.ARGB_8888
    )
    bitmap.eraseColor(Color.TRANSPARENT)
    val canvas = Canvas(bitmap)
    draw(canvas)
    return bitmap
}

fun Bitmap.save(
    filePath: String,
    imageQuality: Int
) {
    // The JPEG is compressed fully in memory, then written in one call; imageQuality runs 0 to
    // 100, and an existing file at filePath is overwritten.
    val bytes = ByteArrayOutputStream()
    compress(Bitmap.CompressFormat.JPEG, imageQuality, bytes)
    val fo = FileOutputStream(File(filePath))
    fo.write(bytes.toByteArray())
    fo.flush()
    fo.close()
}

fun ImageView.setRoundedImage(context: Context) {
    try {
        // The cast fails for a null drawable or one that is not a BitmapDrawable; the catch then
        // logs and leaves the view unchanged.
        val imageDrawable = this.drawable as BitmapDrawable
        val bitmap: Bitmap = imageDrawable.bitmap

        // Create a new round bitmap drawable using bitmap
        val roundBitmapDrawable = RoundedBitmapDrawableFactory.create(context.resources, bitmap)

        // Set the drawable circular and radius
        roundBitmapDrawable.isCircular = true
        roundBitmapDrawable.cornerRadius = Math.max(bitmap.width, bitmap.height) / 2f
        this.setImageDrawable(roundBitmapDrawable)
    } catch (e: Exception) {
        Logger().e(e)
    }
}

fun Bitmap.setRoundedImage(context: Context): Bitmap? {
    try {
        // Create a new round bitmap drawable using bitmap
        val roundBitmapDrawable = RoundedBitmapDrawableFactory.create(context.resources, this)

        // Set the drawable circular and radius
        roundBitmapDrawable.isCircular = true
        roundBitmapDrawable.cornerRadius = Math.max(this.width, this.height) / 2f

        // The drawable only rounds what it draws, so it is drawn into a new bitmap.
        val rounded = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888)
        roundBitmapDrawable.setBounds(0, 0, this.width, this.height)
        roundBitmapDrawable.draw(Canvas(rounded))
        return rounded
    } catch (e: Exception) {
        Logger().e(e)
    }

    // Reached only when rounding threw, so the caller gets the unrounded original back.
    return this
}
