/*
 * Defines the Room database that stores EventEntity rows and exposes them through trackerDao.
 * getDatabase builds it lazily from the application context and keeps a single shared instance.
 */
package com.rentarel.tracker.database

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.blankj.utilcode.util.Utils
import com.rentarel.eventstore.EventEntity
import com.rentarel.eventstore.TrackerDao
import com.rentarel.strings.StringDecoder

@Database(entities = [EventEntity::class], version = 1, exportSchema = false)
abstract class WizardDatabase : RoomDatabase() {

    abstract fun trackerDao(): TrackerDao

    companion object {
        @JvmField
        val logTag = StringDecoder.decode("", "")

        @Volatile
        private var instance: WizardDatabase? = null

        /**
         * Double-checked locking is used here. The volatile read skips the lock once the database
         * exists, and the second check inside synchronized stops two threads from each building
         * one.
         */
        fun getDatabase(): WizardDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(Utils.getApp(), WizardDatabase::class.java, WizardDatabase::class.java.simpleName)
                .build().also { instance = it }
        }
    }
}
