package app.persistence

import androidx.room.DatabaseConfiguration
import androidx.room.RoomOpenHelper

/**
 * Room's open callback for a schema delegate: creates, migrates and opens the file. The identity
 * Room stores in room_master_table is the schema version.
 */
class OpenHelper(config: DatabaseConfiguration, delegate: Delegate) :
    RoomOpenHelper(config, delegate, delegate.version.toString(), delegate.version.toString())
