/*
 * Writes the mraid.min.js file for the current MRAID version from the provider's asset directory
 * into the given PrintWriter, adding a line separator.
 */
package com.rentarel.mraid

import com.rentarel.settings.MraidVersion
import com.rentarel.storage.PathProvider

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStreamReader
import java.io.PrintWriter

object MraidJsLoader {
    @Throws(FileNotFoundException::class)
    fun apply(pathProvider: PathProvider, out: PrintWriter) {
        val jsFile = File(pathProvider.getJsAssetDir(MraidVersion.getMraidJsVersion()), "mraid.min.js")
        // If the file is absent, nothing is written and no error is raised.
        if (jsFile.exists()) {
            val reader = InputStreamReader(FileInputStream(jsFile), Charsets.UTF_8)
            out.println(BufferedReader(reader, 8192).readText())
        }
    }
}
