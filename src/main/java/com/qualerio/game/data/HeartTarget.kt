package com.qualerio.game.data

/**
 * Pixel coordinates; centerX and centerY mark the touch point, apart from the x, y origin.
 */
data class HeartTarget(
    val x: Float, // Position in pixels
    val y: Float, // Position in pixels
    val size: Float, // Size in pixels
    val centerX: Float, // Point to touch
    val centerY: Float  // Point to touch
)
