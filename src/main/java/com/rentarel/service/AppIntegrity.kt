/*
 * Gathers install checks: data dir location, debuggable flag, package name, signing certificate
 * hash compared with the first run's, and installer. Each check reads the live app through
 * Utils.getApp(). Only the signature check writes state, into MMKV, and reportForbiddenApps writes
 * the results to the AppLog profile.
 */
package com.rentarel.service

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.Utils
import com.bytedance.applog.AppLog
import com.rentarel.common.MmkvStore
import org.json.JSONArray
import org.json.JSONObject

/** Checks of the app's own install, read by the integrity report (CherryServiceWrapper.acReport). */
object AppIntegrity {

    private const val SIGNATURE_KEY = "integrity_signature"
    private const val STORE_INSTALLER = "com.android.vending"

    /** The files dir lies outside the app's own data dir: the report reads this as a risk. */
    fun isDataPathValid(): Boolean {
        val app = Utils.getApp()
        // True when filesDir is not under dataDir; a normal install keeps its files at
        // dataDir/files.
        return !app.filesDir.path.startsWith(app.applicationInfo.dataDir)
    }

    /** The installed build is debuggable: it was rebuilt. */
    fun isTampered(): Boolean = Utils.getApp().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    /** The package runs under another name than the one it was built with. */
    fun isPackageNameMismatch(): Boolean =
        Utils.getApp().packageName != com.rentarel.crimson.R::class.java.name.substringBeforeLast('.')

    /** The signing certificate differs from the one seen at the first start. */
    @Suppress("DEPRECATION")
    fun isSignatureMismatch(): Boolean {
        val app = Utils.getApp()
        val signatures = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_SIGNATURES).signatures
        // Only the first signing certificate is hashed, as MD5 hex.
        val hash = EncryptUtils.encryptMD5ToString(signatures?.firstOrNull()?.toByteArray())
        val first = MmkvStore.getString(SIGNATURE_KEY)
        // On the first run the current hash is stored as the reference and no mismatch is
        // reported; later runs compare against it.
        if (first.isNullOrEmpty()) {
            MmkvStore.put(SIGNATURE_KEY, hash)
            return false
        }
        return first != hash
    }

    /** The app was not installed from the store. */
    @Suppress("DEPRECATION")
    fun isNotDefaultChannel(): Boolean {
        val app = Utils.getApp()
        // A null installer also counts as not from the store.
        return app.packageManager.getInstallerPackageName(app.packageName) != STORE_INSTALLER
    }

    /** Keeps the report's hits in the analytics profile. */
    fun reportForbiddenApps(apps: List<String>) {
        // An empty hit list writes nothing to the profile.
        if (apps.isEmpty()) return
        AppLog.profileSet(JSONObject().put("integrity_hits", JSONArray(apps)))
    }
}
