/*
 * Immutable game snapshot; the defaults give a fresh game with zero score and no target.
 */
package com.qualerio.game.data

data class GameState(
    val currentHeart: Int = 0,
    val totalScore: Int = 0,
    val heartScores: List<Int> = emptyList(),
    val currentHeartTarget: HeartTarget? = null,
    val timeRemaining: Long = 0L,
    val isGameOver: Boolean = false,
    val scoreSaved: Boolean = false
)
