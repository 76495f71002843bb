/*
 * Builds one shared Room database holding the high_scores table and hands out its DAO through a
 * lazily created instance.
 */
package com.qualerio.game.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [HighScore::class], version = 1, exportSchema = false)
abstract class QualerioDatabase : RoomDatabase() {
    abstract fun highScoreDao(): HighScoreDao

    companion object {
        /**
         * Volatile makes the instance written inside the lock visible to the unlocked read of
         * other threads.
         */
        @Volatile
        private var INSTANCE: QualerioDatabase? = null

        fun getDatabase(context: Context): QualerioDatabase {
            return INSTANCE ?: synchronized(this) {
                // The application context keeps the database from holding an Activity, and
                // destructive fallback wipes all saved scores when the version changes.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    QualerioDatabase::class.java,
                    "qualerio_database"
                )
                    .fallbackToDestructiveMigration()
                    .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
