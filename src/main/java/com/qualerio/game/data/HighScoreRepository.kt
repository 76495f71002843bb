/*
 * Maps Difficulty to the stored enum name for each DAO call, so renaming a constant cuts it off
 * from its saved rows.
 */
package com.qualerio.game.data

import kotlinx.coroutines.flow.Flow

class HighScoreRepository(private val highScoreDao: HighScoreDao) {
    fun getTopScores(difficulty: Difficulty): Flow<List<HighScore>> {
        return highScoreDao.getTopScores(difficulty.name)
    }

    suspend fun addScore(difficulty: Difficulty, score: Int, playerName: String) {
        highScoreDao.insert(
            HighScore(
                difficulty = difficulty.name,
                score = score,
                playerName = playerName
            )
        )
    }

    suspend fun getRank(difficulty: Difficulty, score: Int): Int {
        // The count of better scores plus one gives a rank where ties share a place, e.g. stored
        // 90 and 80, new 80 gives 1 + 1 = 2.
        return highScoreDao.getRank(difficulty.name, score) + 1
    }
}
