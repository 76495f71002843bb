package com.qualerio.game.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface HighScoreDao {
    /**
     * Room re-emits this Flow whenever the table changes and returns at most ten rows, highest
     * first.
     */
    @Query("SELECT * FROM high_scores WHERE difficulty = :difficulty ORDER BY score DESC LIMIT 10")
    fun getTopScores(difficulty: String): Flow<List<HighScore>>

    @Insert
    suspend fun insert(highScore: HighScore)

    /**
     * Counts only strictly higher scores, so equal scores get the same count.
     */
    @Query("SELECT COUNT(*) FROM high_scores WHERE difficulty = :difficulty AND score > :score")
    suspend fun getRank(difficulty: String, score: Int): Int
}
