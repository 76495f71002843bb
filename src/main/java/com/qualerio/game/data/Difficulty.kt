/*
 * Each level pairs a display name with a timeLimit, which falls from 5000 to 1000.
 */
package com.qualerio.game.data

enum class Difficulty(val displayName: String, val timeLimit: Long) {
    BEGINNER("Anfänger", 5000L),
    NORMAL("Normal", 3000L),
    FREAK("Freak", 1000L)
}
