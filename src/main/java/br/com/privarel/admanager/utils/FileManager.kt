/*
 * Stores each app's ad configuration list as JSON in a file named after the AppId in the app's
 * internal files directory, and reads it back. saveConfigFile serialises with Gson and passes the
 * text to writeFile, which replaces any earlier file. readConfigFile parses that text back into a
 * list. Both methods catch their errors: a failed save only prints a stack trace, and a missing,
 * unreadable or malformed file gives an empty list.
 */
package br.com.privarel.admanager.utils

import android.content.Context
import android.util.Log
import br.com.privarel.admanager.AdManager
import br.com.privarel.admanager.model.AdConfig
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

class FileManager {

    companion object  {

        /**
         * Any exception from serialising or writing stops here, so the caller gets no sign that
         * the save failed.
         */
        fun saveConfigFile(context: Context, appId: AdManager.AppId, adConfigData: MutableList<AdConfig>) {
            try {
                val gson = Gson()
                val json: String = gson.toJson(adConfigData)
                writeFile(context, appId, json)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        /**
         * Always returns a new mutable list and never null, so callers can add to it directly.
         */
        fun readConfigFile(context: Context, appId: AdManager.AppId): MutableList<AdConfig> {
            var file: File = File(context.filesDir, appId.name)
            var list: MutableList<AdConfig> = mutableListOf()

            if (file.exists()) {
                try {
                    val adConfigFile: String = FileInputStream(file).use { it.readBytes() }.toString(Charsets.UTF_8)
                    // The anonymous TypeToken subclass keeps the generic element type, so Gson
                    // builds AdConfig objects rather than generic maps.
                    val type = object : TypeToken<List<AdConfig>>() {}.type
                    // Gson yields null for an empty file; keep the empty list then
                    Gson().fromJson<List<AdConfig>>(adConfigFile, type)?.let { list.addAll(it) }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
                // If reading or parsing threw, nothing was added and the list is still empty.
                return list
            }

            return list
        }

        private fun writeFile(context: Context, appId: AdManager.AppId, stringData: String) {
            val file = File(context.filesDir, appId.name)

            if (file.exists()) {
                file.delete()
            } else {
                file.parentFile?.mkdirs()
            }

            Log.i("Ad Config File: %s", file.absolutePath)

            // toByteArray encodes as UTF-8, which matches the decoding in readConfigFile; use
            // closes both streams even if the copy throws, and the exception then reaches
            // saveConfigFile.
            ByteArrayInputStream(stringData.toByteArray()).use { input ->
                FileOutputStream(file).use { output ->
                    input.copyTo(output)
                }
            }
        }
    }
}
