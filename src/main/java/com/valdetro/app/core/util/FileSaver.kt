/*
 * Writes a byte array to a user-visible file on the IO dispatcher and reports the outcome as a
 * SaveResult. On Android Q and later it creates a pending MediaStore Downloads entry, writes the
 * bytes, then clears the pending flag. On older versions, or when the insert returns null, it
 * writes into a ValdeTro folder in app storage instead. Any exception becomes a failed result with
 * an empty path and the exception message, or a fixed message.
 */
package com.valdetro.app.core.util

import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.valdetro.app.core.data.AndroidPrefsHolder
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object FileSaver {
    suspend fun save(fileName: String, bytes: ByteArray, mime: String): SaveResult =
        withContext(Dispatchers.IO) {
            // Without a context nothing touches storage, and a failed result is returned at once.
            val ctx = AndroidPrefsHolder.context
                ?: return@withContext SaveResult(false, "", "Programu haijaanza vizuri")
            runCatching {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    saveToDownloads(ctx, fileName, bytes, mime)
                } else {
                    saveToAppDir(ctx, fileName, bytes)
                }
            }.getOrElse {
                SaveResult(false, "", it.message ?: "Imeshindikana kuhifadhi faili")
            }
        }

    private fun saveToDownloads(ctx: Context, fileName: String, bytes: ByteArray, mime: String): SaveResult {
        val collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI
        val values = ContentValues().apply {
            put(MediaStore.Downloads.DISPLAY_NAME, fileName)
            put(MediaStore.Downloads.MIME_TYPE, mime)
            // A pending entry stays hidden from other apps until IS_PENDING is reset to 0 below.
            put(MediaStore.Downloads.IS_PENDING, 1)
        }
        val resolver = ctx.contentResolver
        val uri = resolver.insert(collection, values)
            ?: return saveToAppDir(ctx, fileName, bytes)
        // A failed write removes the pending entry, so no hidden half-written download stays.
        runCatching { resolver.openOutputStream(uri)?.use { it.write(bytes) } }
            .onFailure { resolver.delete(uri, null, null); throw it }
        // Clearing first makes the update change only the pending flag.
        values.clear()
        values.put(MediaStore.Downloads.IS_PENDING, 0)
        resolver.update(uri, values, null, null)
        // The path is a display label, not an absolute file path.
        return SaveResult(true, "Downloads/$fileName")
    }

    private fun saveToAppDir(ctx: Context, fileName: String, bytes: ByteArray): SaveResult {
        // getExternalFilesDir can return null when external storage is unavailable, so internal
        // filesDir is the fallback; an existing file with the same name is overwritten.
        val base = ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: ctx.filesDir
        val dir = File(base, "ValdeTro").apply { mkdirs() }
        val out = File(dir, fileName)
        out.writeBytes(bytes)
        return SaveResult(true, out.absolutePath)
    }
}
