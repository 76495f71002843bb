/*
 * Shows the high scores for one difficulty as a retro-styled table with a title, a column header,
 * a scrollable list of rows and a back button. HighScoresScreen collects the view model's flow for
 * that difficulty as Compose state, so the list recomposes whenever the flow emits. HighScoreRow
 * draws each entry and gets its rank and stripe colour from the entry's position in the list. The
 * screen neither sorts nor trims the list, and leaving the screen is left to the onBack callback.
 */
package com.qualerio.game.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.qualerio.game.data.Difficulty
import com.qualerio.game.data.HighScore
import com.qualerio.game.ui.theme.RetroAccent
import com.qualerio.game.ui.theme.RetroDark
import com.qualerio.game.ui.theme.RetroForeground
import com.qualerio.game.viewmodel.GameViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun HighScoresScreen(
    viewModel: GameViewModel,
    difficulty: Difficulty,
    onBack: () -> Unit
) {
    // Until the flow emits its first list, the initial empty list is used, so the empty-state
    // message is drawn for that first frame even when stored scores exist.
    val highScores by viewModel.getHighScores(difficulty).collectAsState(initial = emptyList())

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Title
        Text(
            text = "TOP 10 HIGHSCORES",
            color = RetroForeground,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleLarge
        )

        Spacer(modifier = Modifier.height(8.dp))

        // Difficulty subtitle
        Text(
            text = difficulty.displayName.uppercase(),
            color = RetroAccent,
            style = MaterialTheme.typography.titleMedium
        )

        Spacer(modifier = Modifier.height(24.dp))

        // Header Row
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .border(2.dp, RetroForeground, RoundedCornerShape(0.dp))
                .background(RetroDark)
                .padding(8.dp)
        ) {
            // The weights 1, 2, 1.5 and 2 match those in HighScoreRow, so the labels sit over
            // columns of the same proportions. Of the 6.5 total, the rank column gets about 15% of
            // the width and the name and date columns about 31% each.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = "RANG",
                    modifier = Modifier.weight(1f),
                    color = RetroForeground,
                    style = MaterialTheme.typography.labelLarge
                )
                Text(
                    text = "NAME",
                    modifier = Modifier.weight(2f),
                    color = RetroForeground,
                    textAlign = TextAlign.Start,
                    style = MaterialTheme.typography.labelLarge
                )
                Text(
                    text = "PUNKTE",
                    modifier = Modifier.weight(1.5f),
                    color = RetroForeground,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.labelLarge
                )
                Text(
                    text = "DATUM",
                    modifier = Modifier.weight(2f),
                    color = RetroForeground,
                    textAlign = TextAlign.End,
                    style = MaterialTheme.typography.labelLarge
                )
            }
        }

        Spacer(modifier = Modifier.height(4.dp))

        // Highscore List
        if (highScores.isEmpty()) {
            // weight(1f) lets the placeholder take all the height left in the Column, which keeps
            // the info box and back button at the bottom. The LazyColumn below uses the same
            // weight, so the layout does not jump when the first scores arrive.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .border(2.dp, RetroAccent, RoundedCornerShape(0.dp))
                    .padding(24.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "Noch keine Highscores!\nSpiele eine Runde,\num die Liste zu füllen.",
                    color = RetroAccent,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        } else {
            LazyColumn(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
            ) {
                // Rank is the position plus one, so the first list element is always shown as rank
                // 1 whatever its score. Even indices get the darker stripe: index 0 (rank 1) is
                // dark, index 1 (rank 2) is light, and index 2 (rank 3) is dark again.
                itemsIndexed(highScores) { index, highScore ->
                    HighScoreRow(
                        rank = index + 1,
                        highScore = highScore,
                        isEvenRow = index % 2 == 0
                    )
                }
            }
        }

        Spacer(modifier = Modifier.height(24.dp))

        // Info Box
        Box(
            modifier = Modifier
                .border(1.dp, RetroAccent, RoundedCornerShape(0.dp))
                .padding(12.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // This note is fixed text. Ties appear in whatever order the flow's list arrives,
            // since this screen applies no ordering of its own.
            Text(
                text = "Bei Punktgleichheit zählt\ndas ältere Ergebnis",
                color = RetroAccent,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodySmall
            )
        }

        Spacer(modifier = Modifier.height(16.dp))

        // Pressing the button only invokes onBack, because this screen holds no state of its own
        // to clear.
        RetroButton(
            text = "ZURÜCK",
            onClick = onBack
        )
    }
}

@Composable
fun HighScoreRow(
    rank: Int,
    highScore: HighScore,
    isEvenRow: Boolean
) {
    // Date(long) takes milliseconds since the epoch, so timestamp is read as epoch milliseconds.
    // The pattern gives a two-digit day, month and year followed by 24-hour time, in the device's
    // default time zone. A new formatter is built on each recomposition of a row.
    val dateFormat = SimpleDateFormat("dd.MM.yy HH:mm", Locale.GERMAN)
    val dateStr = dateFormat.format(Date(highScore.timestamp))

    val background = if (isEvenRow) {
        RetroDark.copy(alpha = 0.3f)
    } else {
        RetroAccent.copy(alpha = 0.1f)
    }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(background)
            .border(1.dp, RetroAccent, RoundedCornerShape(0.dp))
            .padding(12.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Rank with medal for top 3
            val rankText = when (rank) {
                // Only the first three ranks get a medal prefix. Later ranks show just the hash
                // and number, so rank 7 becomes #7.
                1 -> "🥇 #$rank"
                2 -> "🥈 #$rank"
                3 -> "🥉 #$rank"
                else -> "#$rank"
            }
            Text(
                text = rankText,
                modifier = Modifier.weight(1f),
                color = RetroForeground,
                style = MaterialTheme.typography.bodyLarge
            )

            // Name
            Text(
                text = highScore.playerName,
                modifier = Modifier.weight(2f),
                color = RetroForeground,
                style = MaterialTheme.typography.bodyLarge
            )

            // Score, starred at 1000 points
            val scoreText = if (highScore.score == 1000) {
                "★ ${highScore.score} ★"
            } else {
                "${highScore.score}"
            }
            // The check is equality, not a threshold. A score of exactly 1000 is drawn in the
            // foreground colour, while 999 or 1001 is the bare number in the accent colour.
            Text(
                text = scoreText,
                modifier = Modifier.weight(1.5f),
                color = if (highScore.score == 1000) RetroForeground else RetroAccent,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyLarge
            )

            // Date
            Text(
                text = dateStr,
                modifier = Modifier.weight(2f),
                color = RetroAccent,
                textAlign = TextAlign.End,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }

    // The spacer is emitted after the Box, so every row, including the last, adds a 2 dp gap below
    // itself inside its LazyColumn item.
    Spacer(modifier = Modifier.height(2.dp))
}
