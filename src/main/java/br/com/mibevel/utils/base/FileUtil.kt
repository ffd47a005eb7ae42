/*
 * Formats a file's size as text in bytes, kilobytes or megabytes, and turns a file into a content
 * Uri through FileProvider, using the app's package name as the default authority.
 */
package br.com.mibevel.utils.base

import android.content.Context
import android.net.Uri

import androidx.core.content.FileProvider

import java.io.File
import java.text.DecimalFormat

object FileUtil {

    enum class DATA_SIZES {
        BYTE,
        KILOBYTE,
        MEGABYTE
    }

    @JvmOverloads
    fun getFileSize(file: File, dataSize: DATA_SIZES = DATA_SIZES.MEGABYTE): String {
        val length = file.length().toFloat()
        val formatter = DecimalFormat("#0.00")
        // Units are powers of 1024, so a 1,572,864-byte file formats as 1.50 with MEGABYTE and
        // 1536.00 with KILOBYTE, while BYTE prints the raw float, such as 2048.0.
        return when (dataSize) {
            DATA_SIZES.BYTE -> {
                "$length B"
            }
            DATA_SIZES.KILOBYTE -> {
                "${formatter.format(length/1024)} KB"
            }
            DATA_SIZES.MEGABYTE -> {
                "${formatter.format(length/1024/1024)}MB"
            }
        }
    }

    @JvmOverloads
    fun getFileUriByProvider(context: Context, file: File, authority: String = context.packageName): Uri =
        FileProvider.getUriForFile(context, authority, file)

}
