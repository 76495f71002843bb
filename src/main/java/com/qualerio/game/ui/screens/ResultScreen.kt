/*
 * Renders the end-of-game summary and, until the caller reports the score as saved, shows a modal
 * name-entry dialog over it. The caller handles saving: the dialog's button and the keyboard Done
 * action both pass the typed name, or a fallback, to onSaveScore. The dialog goes away only when
 * the caller recomposes with scoreSaved = true. Below it, fixed score thresholds pick a colour and
 * a verdict, three buttons hand navigation back through callbacks, and a Canvas fills the heart
 * outline from createBrokenHeartPath and paints a crack over it.
 */
package com.qualerio.game.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.qualerio.game.data.Difficulty
import com.qualerio.game.ui.theme.RetroAccent
import com.qualerio.game.ui.theme.RetroBackground
import com.qualerio.game.ui.theme.RetroForeground
import com.qualerio.game.ui.theme.RetroHeart

/**
 * Holds no state besides the typed name; every outcome of the screen reaches the caller only
 * through the four callbacks.
 */
@Composable
fun ResultScreen(
    difficulty: Difficulty,
    score: Int,
    scoreSaved: Boolean,
    onBackToMenu: () -> Unit,
    onShowHighScores: () -> Unit,
    onPlayAgain: () -> Unit,
    onSaveScore: (String) -> Unit
) {
    // Kept with remember, so it survives recompositions while typing, but it starts empty again if
    // the screen leaves composition or the activity is recreated.
    var playerName by remember { mutableStateOf("") }

    // The dialog depends only on scoreSaved. If the caller never flips it after onSaveScore, the
    // dialog stays up and each further tap calls onSaveScore again.
    if (!scoreSaved) {
        // The empty dismiss handler means a back press or an outside tap does nothing, so saving
        // is the only way out. Both save paths send "Spieler" when the name is blank or only
        // whitespace, so keep the two expressions identical.
        AlertDialog(
            onDismissRequest = { /* Not dismissible */ },
            confirmButton = {
                Button(
                    onClick = {
                        onSaveScore(if (playerName.isBlank()) "Spieler" else playerName)
                    },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = RetroForeground,
                        contentColor = RetroBackground
                    )
                ) {
                    Text("SPEICHERN", style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold))
                }
            },
            title = {
                Text("NAMEN EINGEBEN")
            },
            text = {
                Column {
                    Text(
                        text = "Du hast $score Punkte erreicht!",
                        color = RetroAccent,
                        style = MaterialTheme.typography.bodyMedium
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    OutlinedTextField(
                        value = playerName,
                        onValueChange = { 
                            if (it.length <= 15) {
                                // An edit that would make the text longer than 15 characters is
                                // dropped whole, not trimmed. For example, pasting 20 characters
                                // into an empty field leaves it empty. Length counts UTF-16 chars.
                                playerName = it 
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        textStyle = MaterialTheme.typography.bodyLarge.copy(color = RetroForeground),
                        label = {
                            Text("Dein Name:")
                        },
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                        keyboardActions = KeyboardActions(
                            onDone = { 
                                onSaveScore(if (playerName.isBlank()) "Spieler" else playerName)
                            }
                        ),
                        singleLine = true,
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = RetroForeground,
                            unfocusedTextColor = RetroForeground,
                            cursorColor = RetroForeground,
                            focusedBorderColor = RetroForeground,
                            unfocusedBorderColor = RetroAccent,
                            focusedLabelColor = RetroForeground,
                            unfocusedLabelColor = RetroAccent
                        )
                    )
                }
            },
            containerColor = RetroBackground,
            titleContentColor = RetroForeground,
            textContentColor = RetroForeground
        )
    }

    // The summary is composed whether or not the dialog is showing, so it is already in place
    // behind the dialog.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "SPIEL BEENDET",
            color = RetroForeground,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleLarge
        )
        
        Spacer(modifier = Modifier.height(32.dp))
        
        // Difficulty level display
        Text(
            text = difficulty.displayName.uppercase(),
            color = RetroAccent,
            style = MaterialTheme.typography.titleMedium
        )
        
        Spacer(modifier = Modifier.height(16.dp))
        
        // Score display
        Box(
            modifier = Modifier
                .border(4.dp, RetroForeground, shape = RoundedCornerShape(0.dp))
                .padding(24.dp),
            contentAlignment = Alignment.Center
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = "PUNKTE",
                    color = RetroAccent,
                    style = MaterialTheme.typography.bodyMedium
                )
                
                Spacer(modifier = Modifier.height(8.dp))
                
                // Shows the raw integer at twice the titleLarge font size.
                Text(
                    text = score.toString(),
                    color = when {
                        // These colour thresholds must match the wording below: 900 and up is the
                        // top band, 700 to 899 the middle, anything lower, negatives included,
                        // falls to RetroHeart.
                        score >= 900 -> RetroForeground
                        score >= 700 -> RetroAccent
                        else -> RetroHeart
                    },
                    style = MaterialTheme.typography.titleLarge.copy(
                        fontSize = MaterialTheme.typography.titleLarge.fontSize * 2
                    )
                )
                
                Spacer(modifier = Modifier.height(8.dp))
                
                // The "/ 1000" is fixed text, and the score above is shown as passed in, with no
                // clamping here.
                Text(
                    text = "/ 1000",
                    color = RetroAccent,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
        
        Spacer(modifier = Modifier.height(24.dp))
        
        // Performance text
        val performanceText = when {
            // The first matching branch wins, so the bands are checked from the top. For example,
            // 850 gives "AUSGEZEICHNET!" and is coloured RetroAccent by the colour rule above. 299
            // or a negative score falls to the last message.
            score >= 900 -> "PERFEKT!"
            score >= 800 -> "AUSGEZEICHNET!"
            score >= 700 -> "SEHR GUT!"
            score >= 600 -> "GUT!"
            score >= 500 -> "SOLIDE!"
            score >= 400 -> "OK!"
            score >= 300 -> "VERSUCH ES NOCHMAL!"
            else -> "ÜBUNG MACHT DEN MEISTER!"
        }
        
        Text(
            text = performanceText,
            color = RetroForeground,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleMedium
        )
        
        Spacer(modifier = Modifier.height(32.dp))
        
        // Buttons
        RetroButton(
            text = "NOCHMAL SPIELEN",
            onClick = onPlayAgain
        )
        
        Spacer(modifier = Modifier.height(12.dp))
        
        RetroButton(
            text = "HIGHSCORES ANSEHEN",
            onClick = onShowHighScores
        )
        
        Spacer(modifier = Modifier.height(12.dp))
        
        // Only this button passes secondary = true.
        RetroButton(
            text = "HAUPTMENÜ",
            onClick = onBackToMenu,
            secondary = true
        )
        
        // "Broken heart" decorative element
        Spacer(modifier = Modifier.height(16.dp))
        // 200dp minus 16dp of padding on each side leaves a 168dp square canvas, so minDimension
        // inside onDraw is 168dp in pixels.
        Box(
            modifier = Modifier
                .size(200.dp)
                .border(2.dp, RetroAccent, shape = RoundedCornerShape(0.dp))
                .padding(16.dp),
            contentAlignment = Alignment.Center
        ) {
            // With a 400 px canvas, heartSize is 320, so the heart spans from 76.8 px above the
            // centre to 112 px below it. The crack runs from 120 px above to 140 px below, past
            // the heart's outline at both ends.
            Canvas(
                modifier = Modifier.fillMaxSize(),
                            onDraw = {
                val heartSize = size.minDimension * 0.8f
                val centerX = center.x
                val centerY = center.y
                
                // Draw a broken heart
                val heartPath = createBrokenHeartPath(
                    center = center,
                    size = heartSize
                )
                
                drawPath(
                    path = heartPath,
                    color = RetroHeart
                )
                
                // Draw the crack in the heart
                val crackWidth = 8f
                drawLine(
                    color = RetroBackground,
                    start = Offset(centerX, centerY - size.minDimension * 0.3f),
                    end = Offset(centerX, centerY + size.minDimension * 0.35f),
                    strokeWidth = crackWidth
                )
                
                // Jagged parts of the crack
                val crackPath = Path().apply {
                    // The zigzag steps down by 0.1 × minDimension and swings ±8 px around the
                    // centre line. The 8 is in pixels, not dp, so its width does not scale with
                    // screen density. It starts and ends on the same points as the straight crack,
                    // which stays drawn underneath.
                    moveTo(centerX, centerY - size.minDimension * 0.3f)
                    lineTo(centerX - 8f, centerY - size.minDimension * 0.2f)
                    lineTo(centerX + 8f, centerY - size.minDimension * 0.1f)
                    lineTo(centerX - 8f, centerY)
                    lineTo(centerX + 8f, centerY + size.minDimension * 0.1f)
                    lineTo(centerX - 8f, centerY + size.minDimension * 0.2f)
                    lineTo(centerX, centerY + size.minDimension * 0.35f)
                }
                
                drawPath(
                    path = crackPath,
                    color = RetroBackground,
                    style = Stroke(width = crackWidth)
                )
            }
            )
        }
    }
}

/**
 * Builds a closed heart outline centred on center from six cubic Béziers, with the right half
 * mirroring the left about center.x. All coordinates are fractions of size; the canvas caller
 * draws it with the default fill.
 */
private fun createBrokenHeartPath(center: Offset, size: Float): Path {
    val path = Path()
    
    // Heart shape using bezier curves
    val width = size
    // Width and height both equal size, so the heart scales evenly and cannot be stretched. It
    // spans ±0.35 × size horizontally and from 0.30 × size above the centre to 0.35 × size below
    // it.
    val height = size
    
    // Start at the bottom point of the heart
    path.moveTo(center.x, center.y + height * 0.35f)
    
    // Left side of heart
    path.cubicTo(
        center.x - width * 0.15f, center.y + height * 0.25f,
        center.x - width * 0.35f, center.y + height * 0.10f,
        center.x - width * 0.35f, center.y - height * 0.05f
    )
    
    // Climbs the outer left lobe to its top at (−0.15, −0.30) × size.
    path.cubicTo(
        center.x - width * 0.35f, center.y - height * 0.20f,
        center.x - width * 0.25f, center.y - height * 0.30f,
        center.x - width * 0.15f, center.y - height * 0.30f
    )
    
    // Dips into the notch at the top centre, 0.22 × size above the centre. With size 100 that is
    // (cx, cy − 22), against the bottom point at (cx, cy + 35).
    path.cubicTo(
        center.x - width * 0.07f, center.y - height * 0.30f,
        center.x - width * 0.03f, center.y - height * 0.27f,
        center.x, center.y - height * 0.22f
    )
    
    // Right side of heart
    path.cubicTo(
        center.x + width * 0.03f, center.y - height * 0.27f,
        center.x + width * 0.07f, center.y - height * 0.30f,
        center.x + width * 0.15f, center.y - height * 0.30f
    )
    
    // Mirrors the second left curve: the top of the right lobe down to its widest point at x +
    // 0.35 × size.
    path.cubicTo(
        center.x + width * 0.25f, center.y - height * 0.30f,
        center.x + width * 0.35f, center.y - height * 0.20f,
        center.x + width * 0.35f, center.y - height * 0.05f
    )
    
    // Returns exactly to the starting bottom point, so the outline meets itself without a gap.
    path.cubicTo(
        center.x + width * 0.35f, center.y + height * 0.10f,
        center.x + width * 0.15f, center.y + height * 0.25f,
        center.x, center.y + height * 0.35f
    )
    
    // close() adds no visible segment because the last curve already ends at the start point; it
    // marks the contour as closed for filling.
    path.close()
    
    return path
}
