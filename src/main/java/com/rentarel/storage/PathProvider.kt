/*
 * Maps a script version to its folder, so mraid_3 maps to jsDir/mraid_3; nothing is created on
 * disk.
 */
package com.rentarel.storage

import java.io.File

/** Where the ad scripts are kept: one folder per version under [jsDir]. */
class PathProvider(private val jsDir: File) {
    fun getJsAssetDir(version: String): File = File(jsDir, version)
}
