/*
 * Shows one of four screens at a time, chosen by a remembered Screen value that each screen's
 * callbacks replace. Every screen is handed the same GameViewModel from viewModel(). The result
 * screen reads whether its score was saved from the collected game state and passes the typed name
 * to saveScore. The difficulty travels inside each Screen value, so "play again" and the
 * high-score list reuse the finished round's difficulty.
 */
package com.qualerio.game

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewmodel.compose.viewModel
import com.qualerio.game.data.Difficulty
import com.qualerio.game.ui.screens.GameScreen
import com.qualerio.game.ui.screens.HighScoresScreen
import com.qualerio.game.ui.screens.MenuScreen
import com.qualerio.game.ui.screens.ResultScreen
import com.qualerio.game.viewmodel.GameViewModel

/**
 * Each variant carries only what its screen needs; Result keeps the score so the result screen can
 * both show it and save it.
 */
private sealed interface Screen {
    data object Menu : Screen
    data class Game(val difficulty: Difficulty) : Screen
    data class Result(val difficulty: Difficulty, val score: Int) : Screen
    data class HighScores(val difficulty: Difficulty) : Screen
}

/**
 * Switches among the four screens; all of them share the activity's GameViewModel.
 */
@Composable
fun GameNavigation() {
    val viewModel: GameViewModel = viewModel()
    val gameState by viewModel.gameState.collectAsState()
    // Held with remember rather than rememberSaveable, so a recreated activity starts again at the
    // menu.
    var screen by remember { mutableStateOf<Screen>(Screen.Menu) }

    // Binding the delegated state to a local allows smart casts, since a delegated var cannot be
    // smart-cast; the lambdas below capture this composition's current value.
    when (val current = screen) {
        Screen.Menu -> MenuScreen(
            onStartGame = { screen = Screen.Game(it) },
            onShowHighScores = { screen = Screen.HighScores(it) }
        )
        is Screen.Game -> GameScreen(
            viewModel = viewModel,
            difficulty = current.difficulty,
            onGameEnd = { screen = Screen.Result(current.difficulty, it) },
            onBack = { screen = Screen.Menu }
        )
        is Screen.Result -> ResultScreen(
            difficulty = current.difficulty,
            score = current.score,
            scoreSaved = gameState.scoreSaved,
            onBackToMenu = { screen = Screen.Menu },
            onShowHighScores = { screen = Screen.HighScores(current.difficulty) },
            onPlayAgain = { screen = Screen.Game(current.difficulty) },
            onSaveScore = { viewModel.saveScore(current.difficulty, current.score, it) }
        )
        is Screen.HighScores -> HighScoresScreen(
            viewModel = viewModel,
            difficulty = current.difficulty,
            onBack = { screen = Screen.Menu }
        )
    }
}
