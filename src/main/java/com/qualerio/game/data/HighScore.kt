/*
 * Room row for one finished game; Room assigns the key on insert, and timestamp is taken at
 * construction.
 */
package com.qualerio.game.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "high_scores")
data class HighScore(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val difficulty: String,
    val score: Int,
    val playerName: String = "Spieler",
    val timestamp: Long = System.currentTimeMillis()
)
