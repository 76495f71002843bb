/*
 * Runs HighScoreRepository against the real Room database under Robolectric. Scores added with
 * addScore come back from getTopScores filtered by difficulty, highest first and capped at ten.
 * getRank places a score among the stored scores of its own difficulty.
 */
package com.qualerio.game.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HighScoreRepositoryTest {
    private val database = QualerioDatabase.getDatabase(RuntimeEnvironment.getApplication())
    private val repository = HighScoreRepository(database.highScoreDao())

    @Test
    fun topScoresRanksAndStoredDifficulty() = runBlocking(Dispatchers.IO) {
        database.clearAllTables()
        // Eleven scores, including a duplicate 800, so the cap of ten drops 50.
        val normal = listOf(300, 800, 500, 800, 100, 950, 200, 700, 400, 600, 50)
        normal.forEach { repository.addScore(Difficulty.NORMAL, it, "P$it") }
        repository.addScore(Difficulty.FREAK, 999, "Fay")

        val top = repository.getTopScores(Difficulty.NORMAL).first()
        assertEquals(normal.sortedDescending().take(10), top.map { it.score })
        assertEquals(setOf("NORMAL"), top.map { it.difficulty }.toSet())
        assertEquals("P950", top.first().playerName)
        assertEquals(listOf(999), repository.getTopScores(Difficulty.FREAK).first().map { it.score })
        // A difficulty with no rows yields an empty list, not an error.
        assertEquals(emptyList<HighScore>(), repository.getTopScores(Difficulty.BEGINNER).first())

        assertEquals(1, repository.getRank(Difficulty.NORMAL, 950))
        // Both 800s share rank 2, and 700 is ranked 4 because 950, 800 and 800 are higher: the
        // rank is the count of higher scores plus one.
        assertEquals(2, repository.getRank(Difficulty.NORMAL, 800))
        assertEquals(4, repository.getRank(Difficulty.NORMAL, 700))
        assertEquals(1, repository.getRank(Difficulty.FREAK, 999))
    }
}
