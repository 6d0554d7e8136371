package com.rentarel.eventstore

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A tracked event kept until AppLog is ready: [data] is the event record as JSON. */
@Entity
data class EventEntity(
    @PrimaryKey(autoGenerate = true) val id: Int,
    val data: String
)
