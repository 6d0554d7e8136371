/*
 * Room access to the stored events: insert one, delete one, or read them all with the lowest id
 * first.
 */
package com.rentarel.eventstore

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface TrackerDao {

    @Query("SELECT * FROM EventEntity ORDER BY id")
    fun getAll(): List<EventEntity>

    @Insert
    fun insert(entity: EventEntity)

    @Delete
    fun delete(entity: EventEntity)
}
