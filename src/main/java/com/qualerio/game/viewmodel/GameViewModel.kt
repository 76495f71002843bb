/*
 * Runs a ten-heart tapping round. startGame resets the state and spawns a heart, each spawn
 * restarts a countdown, and onHeartHit scores a tap by its distance from the heart's centre, then
 * either spawns the next heart or ends the game. The UI observes gameState, which is replaced by a
 * copy on every change. updateScreenSize sets the area where hearts may appear, so it should be
 * called before startGame. High scores are read and written through a repository built from the
 * database's DAO.
 */
package com.qualerio.game.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.qualerio.game.data.Difficulty
import com.qualerio.game.data.GameState
import com.qualerio.game.data.HeartTarget
import com.qualerio.game.data.QualerioDatabase
import com.qualerio.game.data.HighScore
import com.qualerio.game.data.HighScoreRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlin.math.pow
import kotlin.math.sqrt
import kotlin.random.Random

class GameViewModel(application: Application) : AndroidViewModel(application) {
    private val database = QualerioDatabase.getDatabase(application)
    private val repository = HighScoreRepository(database.highScoreDao())

    private val _gameState = MutableStateFlow(GameState())
    val gameState: StateFlow<GameState> = _gameState.asStateFlow()

    /**
     * Only one countdown runs at a time, because startTimer cancels this job before launching a
     * new one.
     */
    private var timerJob: Job? = null
    private var currentDifficulty: Difficulty = Difficulty.BEGINNER
    /**
     * Default play area used until updateScreenSize supplies the real size.
     */
    private var screenWidth: Float = 1080f
    private var screenHeight: Float = 1920f

    fun startGame(difficulty: Difficulty) {
        currentDifficulty = difficulty
        _gameState.value = GameState(
            currentHeart = 1,
            totalScore = 0,
            heartScores = emptyList(),
            timeRemaining = difficulty.timeLimit,
            isGameOver = false
        )
        spawnNewHeart()
    }

    private fun spawnNewHeart() {
        // Size is uniform in 180..350. Padding keeps the centre half a size plus 50 from each
        // side, and y is pushed 150 down with 300 less range. Example: size 200 on a width of 1080
        // gives padding 150, so x falls in 150..930.
        val heartSize = 180f + Random.nextFloat() * (350f - 180f)
        val padding = heartSize / 2 + 50f
        val x = padding + Random.nextFloat() * (screenWidth - 2 * padding)
        val y = 150f + padding + Random.nextFloat() * (screenHeight - 2 * padding - 300f)

        _gameState.value = _gameState.value.copy(
            currentHeartTarget = HeartTarget(x, y, heartSize, x, y),
            timeRemaining = currentDifficulty.timeLimit
        )
        startTimer()
    }

    private fun startTimer() {
        timerJob?.cancel()
        timerJob = viewModelScope.launch {
            val startTime = System.currentTimeMillis()
            // timeLimit is added to currentTimeMillis, so it is in milliseconds. Using the wall
            // clock keeps the deadline fixed even if delay runs late.
            val endTime = startTime + currentDifficulty.timeLimit
            
            while (System.currentTimeMillis() < endTime) {
                val timeLeft = endTime - System.currentTimeMillis()
                _gameState.value = _gameState.value.copy(timeRemaining = timeLeft)
                // The state is refreshed every 50 ms, so timeRemaining drops in steps of roughly
                // 50 ms.
                delay(50)
            }
            // Time ran out: count it as a tap far outside the heart, scoring 0
            onHeartHit(Float.MAX_VALUE, Float.MAX_VALUE)
        }
    }

    fun onHeartHit(tapX: Float, tapY: Float) {
        // Cancel first so that a tap and the countdown cannot both score the same heart.
        timerJob?.cancel()
        val heartTarget = _gameState.value.currentHeartTarget ?: return

        val distance = sqrt((tapX - heartTarget.centerX).pow(2) + (tapY - heartTarget.centerY).pow(2))
        val radius = heartTarget.size / 2

        // The score falls linearly from 100 at the centre to 1 at the rim. Example: radius 100 and
        // a tap 50 away give 100 − 0.5 × 99 = 50.5, which truncates to 50. Misses and timeouts
        // score 0.
        val score = if (distance > radius) {
            0
        } else {
            val normalizedDistance = distance / radius
            (100 - (normalizedDistance * 99)).toInt().coerceIn(1, 100)
        }

        val newHeartScores = _gameState.value.heartScores + score
        val newTotalScore = _gameState.value.totalScore + score

        // currentHeart starts at 1, so scoring the tenth heart ends the game. Clearing the target
        // makes any later tap return early.
        if (_gameState.value.currentHeart >= 10) {
            _gameState.value = _gameState.value.copy(
                totalScore = newTotalScore,
                heartScores = newHeartScores,
                currentHeartTarget = null,
                isGameOver = true
            )
        } else {
            _gameState.value = _gameState.value.copy(
                currentHeart = _gameState.value.currentHeart + 1,
                totalScore = newTotalScore,
                heartScores = newHeartScores
            )
            spawnNewHeart()
        }
    }

    fun saveScore(difficulty: Difficulty, score: Int, playerName: String) {
        viewModelScope.launch {
            repository.addScore(difficulty, score, playerName)
            // scoreSaved is set only after the repository call has returned.
            _gameState.value = _gameState.value.copy(scoreSaved = true)
        }
    }

    fun getHighScores(difficulty: Difficulty): Flow<List<HighScore>> = repository.getTopScores(difficulty)

    override fun onCleared() {
        super.onCleared()
        // Stops the countdown so it cannot keep updating the state after the view model is
        // cleared.
        timerJob?.cancel()
    }

    fun updateScreenSize(width: Float, height: Float) {
        screenWidth = width
        screenHeight = height
    }
}
