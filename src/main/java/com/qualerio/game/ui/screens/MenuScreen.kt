/*
 * Builds the main menu as one centered column: a title, a bordered decoration, one start button
 * and one high-score button for each Difficulty entry, and a boxed rules text. The screen keeps no
 * state of its own. Each button only passes its Difficulty to the caller's onStartGame or
 * onShowHighScores lambda, so navigation and game setup happen outside this code. RetroButton
 * gives every button the same square, outlined look and swaps its container and content colors
 * when secondary is set.
 */
package com.qualerio.game.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.qualerio.game.data.Difficulty
import com.qualerio.game.ui.theme.RetroAccent
import com.qualerio.game.ui.theme.RetroBackground
import com.qualerio.game.ui.theme.RetroForeground

/**
 * Both callbacks take the chosen Difficulty. The caller decides what starting a game or showing
 * scores means.
 */
@Composable
fun MenuScreen(
    onStartGame: (Difficulty) -> Unit,
    onShowHighScores: (Difficulty) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Title
        Text(
            text = "QUALERIO",
            style = MaterialTheme.typography.titleLarge,
            color = RetroForeground,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(bottom = 8.dp)
        )

        // Subtitle
        Box(
            modifier = Modifier
                .border(
                    width = 2.dp,
                    color = RetroAccent,
                    shape = RoundedCornerShape(0.dp)
                )
                .padding(horizontal = 8.dp, vertical = 8.dp)
        ) {
            // A fixed row of asterisks used only as decoration inside the accent-colored frame.
            Text(
                text = "* * * * * * * * * *",
                style = MaterialTheme.typography.bodyMedium,
                color = RetroAccent,
                textAlign = TextAlign.Center
            )
        }

        Spacer(modifier = Modifier.height(48.dp))

        // Difficulty Selection
        Text(
            text = "WÄHLE SCHWIERIGKEIT:",
            style = MaterialTheme.typography.titleMedium,
            color = RetroForeground,
            modifier = Modifier.padding(bottom = 16.dp)
        )

        // One start button per enum entry, in declaration order. The label divides timeLimit by
        // 1000 and adds an s, so a timeLimit of 30000 shows "(30s)".
        Difficulty.entries.forEach { difficulty ->
            RetroButton(
                text = "${difficulty.displayName} (${difficulty.timeLimit / 1000}s)",
                onClick = { onStartGame(difficulty) }
            )
            // The spacer also follows the last button, so the gap before the next heading is 8 dp
            // plus the 32 dp spacer below, 40 dp in all.
            Spacer(modifier = Modifier.height(8.dp))
        }

        Spacer(modifier = Modifier.height(32.dp))

        // High Scores
        Text(
            text = "HIGHSCORES:",
            style = MaterialTheme.typography.titleMedium,
            color = RetroForeground,
            modifier = Modifier.padding(bottom = 16.dp)
        )

        // The same entries are walked again, so the high-score buttons line up one-to-one with the
        // start buttons above. secondary = true inverts the colors to set them apart.
        Difficulty.entries.forEach { difficulty ->
            RetroButton(
                text = "Top 10 - ${difficulty.displayName}",
                onClick = { onShowHighScores(difficulty) },
                secondary = true
            )
            Spacer(modifier = Modifier.height(8.dp))
        }

        Spacer(modifier = Modifier.height(32.dp))

        // Instructions
        Box(
            modifier = Modifier
                .border(
                    width = 1.dp,
                    color = RetroAccent,
                    shape = RoundedCornerShape(0.dp)
                )
                .padding(12.dp)
        ) {
            // The rules are fixed text and are not read from game logic. The stated maximum
            // matches 10 hearts times 100 points each, which is 1000.
            Text(
                text = "Zerbreche 10 Herzen!\nTreffer im Zentrum = 100 Punkte\nRandtreffer = 1 Punkt\nMaximum: 1000 Punkte",
                style = MaterialTheme.typography.bodySmall,
                color = RetroForeground,
                textAlign = TextAlign.Center
            )
        }
    }
}

@Composable
fun RetroButton(
    text: String,
    onClick: () -> Unit,
    secondary: Boolean = false
) {
    // fillMaxWidth stretches each button across the column's width inside its 24 dp padding. The
    // border is always the foreground color, so a secondary button, filled with the background
    // color, keeps a visible outline.
    Button(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp),
        shape = RoundedCornerShape(0.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = if (secondary) RetroBackground else RetroForeground,
            contentColor = if (secondary) RetroForeground else RetroBackground
        ),
        border = BorderStroke(2.dp, RetroForeground)
    ) {
        Text(
            text = text,
            style = MaterialTheme.typography.labelLarge
        )
    }
}
