package com.rentarel.tracker.database

import androidx.room.Database
import androidx.room.RoomDatabase
import com.rentarel.eventstore.EventEntity
import com.rentarel.eventstore.TrackerDao
import com.rentarel.strings.StringDecoder

@Database(entities = [EventEntity::class], version = 1, exportSchema = false)
abstract class WizardDatabase : RoomDatabase() {

    abstract fun trackerDao(): TrackerDao

    companion object {
        @JvmField
        val logTag = StringDecoder.decode("", "")
    }
}
