/*
 * Runs one round of the heart-tapping game for the chosen difficulty. The view model's gameState
 * flow drives everything drawn here: the current heart target, the heart counter, the score, the
 * remaining time and the game-over flag. Each tap's local pixel offset goes to
 * viewModel.onHeartHit, and a hammer graphic flashes at the tap point for 200 ms. The game area's
 * size is pushed to the view model on every layout change. When isGameOver turns true, the final
 * score reaches onGameEnd after a 500 ms pause.
 */
package com.qualerio.game.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.dp

import com.qualerio.game.data.Difficulty
import com.qualerio.game.ui.theme.RetroAccent
import com.qualerio.game.ui.theme.RetroBackground
import com.qualerio.game.ui.theme.RetroDark
import com.qualerio.game.ui.theme.RetroForeground
import com.qualerio.game.ui.theme.RetroHeart
import com.qualerio.game.viewmodel.GameViewModel
import kotlinx.coroutines.delay

@Composable
fun GameScreen(
    viewModel: GameViewModel,
    difficulty: Difficulty,
    onGameEnd: (Int) -> Unit,
    onBack: () -> Unit
) {
    // collectAsState recomposes this screen on every emission, so every read of gameState below
    // sees the latest value.
    val gameState by viewModel.gameState.collectAsState()
    // Width and height are in pixels and stay 0 until the first onSizeChanged callback.
    var screenWidth by remember { mutableStateOf(0f) }
    var screenHeight by remember { mutableStateOf(0f) }
    // This stays null until the first tap, and the hammer canvas draws only when it is non-null.
    var hammerPosition by remember { mutableStateOf<Offset?>(null) }
    var showHammer by remember { mutableStateOf(false) }

    // Keyed on Unit, startGame runs once each time this screen enters composition. Recomposition
    // or a later change to difficulty does not restart it.
    LaunchedEffect(Unit) {
        viewModel.startGame(difficulty)
    }

    // The effect restarts whenever the flag changes but acts only on true. If the screen leaves
    // composition during the delay, the coroutine is cancelled and onGameEnd is never called. The
    // score is read after the delay, so it is the value current at that moment.
    LaunchedEffect(gameState.isGameOver) {
        if (gameState.isGameOver) {
            delay(500)
            onGameEnd(gameState.totalScore)
        }
    }

    Box(modifier = Modifier.fillMaxSize().background(RetroBackground)) {
        // Game Area
        Box(
            modifier = Modifier
                .fillMaxSize()
                .onSizeChanged { size ->
                    screenWidth = size.width.toFloat()
                    // The sizes are in the same pixel space as the tap offsets and the heart
                    // centre, so the hit test in the view model lines up with what is drawn.
                    screenHeight = size.height.toFloat()
                    viewModel.updateScreenSize(screenWidth, screenHeight)
                }
                .pointerInput(Unit) {
                    // Every tap shows the hammer, whether or not it hits the heart.
                    detectTapGestures(
                        onTap = { offset ->
                            hammerPosition = offset
                            showHammer = true
                            viewModel.onHeartHit(offset.x, offset.y)
                        }
                    )
                }
        ) {
            // Draw Heart
            gameState.currentHeartTarget?.let { heart ->
                Canvas(modifier = Modifier.fillMaxSize()) {
                    // The heart is drawn in raw pixels, the same coordinate space that taps
                    // report.
                    val heartPath = createHeartPath(
                        center = Offset(heart.centerX, heart.centerY),
                        size = heart.size
                    )
                    // The fill comes first so that the dark outline drawn next sits on top of it.
                    drawPath(
                        path = heartPath,
                        color = RetroHeart
                    )
                    drawPath(
                        path = heartPath,
                        color = RetroDark,
                        style = Stroke(width = 3f)
                    )
                    // Center dot
                    drawCircle(
                        color = RetroDark,
                        radius = 4f,
                        center = Offset(heart.centerX, heart.centerY)
                    )
                }
            }

            // Draw Hammer
            if (showHammer) {
                // Keyed on hammerPosition, a tap at a new point cancels the running timer and
                // starts a fresh 200 ms countdown before the hammer is hidden.
                LaunchedEffect(hammerPosition) {
                    delay(200)
                    showHammer = false
                }
                
                // The head is a 60×30 px rectangle centred on the tap. The sizes are pixels, not
                // dp, so the hammer looks smaller on denser screens.
                hammerPosition?.let { pos ->
                    Canvas(modifier = Modifier.fillMaxSize()) {
                        // Simple hammer shape
                        drawRect(
                            color = RetroAccent,
                            topLeft = Offset(pos.x - 30f, pos.y - 15f),
                            size = Size(60f, 30f)
                        )
                        // The handle runs from 15 px to 65 px below the tap point, starting at the
                        // lower edge of the head.
                        drawRect(
                            color = RetroAccent,
                            topLeft = Offset(pos.x - 5f, pos.y + 15f),
                            size = Size(10f, 50f)
                        )
                        // Impact effect
                        drawCircle(
                            color = RetroForeground.copy(alpha = 0.3f),
                            radius = 40f,
                            center = pos
                        )
                    }
                }
            }
        }

        // UI Overlay
        Column(
            modifier = Modifier.fillMaxSize()
                .padding(16.dp)
        ) {
            // Header
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .border(2.dp, RetroForeground, RoundedCornerShape(0.dp))
                    .background(RetroBackground)
                    .padding(12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // The heart counter is shown out of a fixed 10 here, whatever the view model's own
                // limit is.
                Column {
                    Text(
                        text = "HERZ: ${gameState.currentHeart}/10",
                        color = RetroForeground,
                        style = MaterialTheme.typography.bodyMedium
                    )
                    Text(
                        text = "PUNKTE: ${gameState.totalScore}",
                        color = RetroForeground,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
                Column(horizontalAlignment = Alignment.End) {
                    Text(
                        text = difficulty.displayName.uppercase(),
                        color = RetroAccent,
                        style = MaterialTheme.typography.bodyMedium
                    )
                    // timeRemaining is in milliseconds. take(4) cuts the text rather than rounding
                    // it: 2345 becomes "2.345" and then "2.34", and 12345 becomes "12.3". Under
                    // 1000 ms the time turns RetroHeart.
                    Text(
                        text = "ZEIT: ${(gameState.timeRemaining / 1000f).toString().take(4)}s",
                        color = if (gameState.timeRemaining < 1000) RetroHeart else RetroForeground,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }

            // The weighted spacer takes all the free height, which pins the BEENDEN button to the
            // bottom.
            Spacer(modifier = Modifier.weight(1f))

            // Footer
            TextButton(
                onClick = onBack,
                colors = ButtonDefaults.textButtonColors(contentColor = RetroForeground)
            ) {
                Text("BEENDEN")
            }
        }
    }
}

/**
 * Builds a heart outline of cubic curves around [center], scaled by [size].
 */
private fun createHeartPath(center: Offset, size: Float): Path {
    val path = Path()
    // The outline is defined on a 100-unit grid. It spans x from −35 to +35 and y from −30 to +35,
    // so its box is 70 by 65 times scale. For size 200, scale is 2 and the heart measures 140×130
    // px. Its bottom lies further from the centre than its top.
    val scale = size / 100f // Base size factor
    
    val x = center.x
    val y = center.y
    
    // Start at the bottom point
    path.moveTo(x, y + 35 * scale)
    
    // Left side
    path.cubicTo(
        x - 15 * scale, y + 25 * scale,
        x - 35 * scale, y + 10 * scale,
        x - 35 * scale, y - 5 * scale
    )
    // The control points round the left shoulder up to the top-left lobe peak at (−15, −30).
    path.cubicTo(
        x - 35 * scale, y - 20 * scale,
        x - 25 * scale, y - 30 * scale,
        x - 15 * scale, y - 30 * scale
    )
    
    // Top bumps
    path.cubicTo(
        x - 7 * scale, y - 30 * scale,
        x - 3 * scale, y - 27 * scale,
        x, y - 22 * scale
    )
    
    // The curve rises from the centre dip at y − 22 back up to the right lobe peak at (+15, −30),
    // mirroring the left bump.
    path.cubicTo(
        x + 3 * scale, y - 27 * scale,
        x + 7 * scale, y - 30 * scale,
        x + 15 * scale, y - 30 * scale
    )
    
    // Right side
    path.cubicTo(
        x + 25 * scale, y - 30 * scale,
        x + 35 * scale, y - 20 * scale,
        x + 35 * scale, y - 5 * scale
    )
    // The final curve mirrors the first one and ends exactly at the start point (x, y + 35).
    path.cubicTo(
        x + 35 * scale, y + 10 * scale,
        x + 15 * scale, y + 25 * scale,
        x, y + 35 * scale
    )
    
    // The contour already returns to its start; close marks it as closed so that the 3 px stroke
    // joins cleanly at the bottom point.
    path.close()
    return path
}
