/*
 * Drives MainActivity through the Compose test rule and checks results both on screen and in the
 * activity's GameViewModel state. Tests read the current heart's position from that state and tap
 * it at root coordinates. High-score tests seed or read the Room database directly. Each test
 * starts with empty tables. Time-dependent steps go through waitRealTime, which moves the wall
 * clock, the main looper and the Compose clock together.
 */
package com.qualerio.game

import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import com.qualerio.game.data.HighScore
import com.qualerio.game.data.QualerioDatabase
import com.qualerio.game.viewmodel.GameViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import java.util.Calendar
import java.util.GregorianCalendar

/**
 * Each job of the app, driven through MainActivity as a player would. The screen is phone-tall;
 * its width stays Robolectric's default, as a wider one makes a Compose dialog holding a text
 * field never idle under Robolectric (robolectric/robolectric#8460).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h891dp-xxhdpi")
class MainActivityTest {
    /**
     * The rule launches MainActivity before each test; the get: target puts the annotation on the
     * getter, where JUnit looks for it.
     */
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * These are getters rather than stored fields because the activity exists only once the rule
     * has started it, and compose.activity may be a new instance after recreation.
     */
    private val database get() = QualerioDatabase.getDatabase(compose.activity)
    private val viewModel get() = ViewModelProvider(compose.activity)[GameViewModel::class.java]
    /**
     * Each read returns the latest StateFlow value, so assertions made after an action see the
     * state that action produced.
     */
    private val state get() = viewModel.gameState.value

    @Before
    fun emptyDatabase() {
        // The database is resolved on the test thread before switching to Dispatchers.IO, because
        // Room will not clear its tables on the main thread.
        val database = database
        runBlocking(Dispatchers.IO) { database.clearAllTables() }
    }

    /** The game's timer counts real time, in 50 ms steps on the main looper. */
    private fun waitRealTime(millis: Long) {
        // A 600 ms wait runs roughly 60 iterations, or fewer if sleep overruns, because the loop
        // ends by the wall clock.
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            // The real sleep lets System time, which the timer measures, move forward; the looper
            // and Compose clocks are then advanced by the same 10 ms so that delayed posts and
            // frames run.
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            compose.mainClock.advanceTimeBy(10)
        }
        // Lets any recomposition triggered by the last timer step finish before the caller
        // asserts.
        compose.waitForIdle()
    }

    /** Taps the current heart's centre, or one heart size above it for a miss. */
    private fun tapHeart(miss: Boolean = false) {
        // Settling first keeps currentHeartTarget in step with what is drawn; the !! fails the
        // test if no heart is active.
        compose.waitForIdle()
        val heart = state.currentHeartTarget!!
        // For example, with size 100 and centreY 500 the miss lands at 400, which is 50 beyond the
        // top edge at 450.
        val y = if (miss) heart.centerY - heart.size else heart.centerY
        // The click uses root coordinates and assumes the heart's coordinates share the root's
        // pixel space, as the bounds check in the game-area test also does.
        compose.onRoot().performTouchInput { click(Offset(heart.centerX, y)) }
        compose.waitForIdle()
    }

    /** Plays ten hearts, starting from [startButton] on the menu or, with null, from a running round. */
    private fun playRound(startButton: String?, miss: Boolean = false) {
        startButton?.let { compose.onNodeWithText(it).performClick() }
        // Ten taps, one per heart, make up a full round.
        repeat(10) { tapHeart(miss) }
        // The extra real time lets the game finish the tenth heart and switch to the result screen
        // before the caller asserts.
        waitRealTime(600)
    }

    /**
     * Polls for up to five seconds with a substring match; with shown = false it waits for the
     * text to disappear, such as a dialog that closes after an asynchronous save.
     */
    private fun waitUntilShown(text: String, shown: Boolean = true) = compose.waitUntil(5000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() == shown
    }

    @Test
    fun startShowsMenuWithStartAndHighScoreButtons() {
        compose.onNodeWithText("QUALERIO").assertIsDisplayed()
        for (label in listOf("Anfänger (5s)", "Normal (3s)", "Freak (1s)",
                "Top 10 - Anfänger", "Top 10 - Normal", "Top 10 - Freak")) {
            compose.onNodeWithText(label).assertIsDisplayed()
        }
        compose.onNodeWithText("Zerbreche 10 Herzen!", substring = true).assertIsDisplayed()
    }

    @Test
    fun startGameShowsHeaderCountdownAndHeartInsideGameArea() {
        compose.onNodeWithText("Normal (3s)").performClick()
        compose.onNodeWithText("HERZ: 1/10").assertIsDisplayed()
        compose.onNodeWithText("PUNKTE: 0").assertIsDisplayed()
        compose.onNodeWithText("NORMAL").assertIsDisplayed()
        // The root's size serves as the game area, so the heart's square of side size around its
        // centre must fit inside it on both axes.
        val area = compose.onRoot().fetchSemanticsNode().size
        val heart = state.currentHeartTarget!!
        assertTrue(heart.centerX - heart.size / 2 >= 0 && heart.centerX + heart.size / 2 <= area.width)
        assertTrue(heart.centerY - heart.size / 2 >= 0 && heart.centerY + heart.size / 2 <= area.height)
        // After 300 ms of the Normal round's 3000 ms, the remaining time must be below 2800, which
        // leaves 100 ms of slack for step granularity.
        waitRealTime(300)
        assertTrue(state.timeRemaining < 2800)
        // The prefix match accepts any tenth of a second while the display still shows two
        // seconds.
        compose.onNodeWithText("ZEIT: 2.", substring = true).assertIsDisplayed()
    }

    @Test
    fun tapOnHeartScoresAndBringsNextHeart() {
        compose.onNodeWithText("Anfänger (5s)").performClick()
        tapHeart()
        // A tap lands within a float rounding of the centre, which the truncating score may turn into 99.
        assertTrue(state.totalScore >= 99)
        // Compares the displayed score against the state, so the test passes whether the tap
        // scored 99 or 100.
        compose.onNodeWithText("PUNKTE: ${state.totalScore}").assertIsDisplayed()
        compose.onNodeWithText("HERZ: 2/10").assertIsDisplayed()
    }

    @Test
    fun heartHitScoresFromCentreToRimAndNothingOutside() {
        compose.onNodeWithText("Anfänger (5s)").performClick()
        compose.waitForIdle()
        // Calls the ViewModel directly on the UI thread, bypassing touch. Each iteration reads the
        // new heart, because every hit advances to the next one. The offsets are fractions of half
        // the size below the centre: the centre, just inside the rim, and just outside it.
        compose.runOnUiThread {
            for (offset in listOf(0f, 0.999f, 1.01f)) {
                val heart = state.currentHeartTarget!!
                viewModel.onHeartHit(heart.centerX, heart.centerY + offset * heart.size / 2)
            }
        }
        // heartScores holds one entry per heart in play order, so the three hits must score 100, 1
        // and 0.
        assertEquals(listOf(100, 1, 0), state.heartScores)
    }

    @Test
    fun untouchedHeartTimesOutWithZero() {
        compose.onNodeWithText("Freak (1s)").performClick()
        compose.onNodeWithText("HERZ: 1/10").assertIsDisplayed()
        // The 1200 ms wait exceeds the one-second Freak limit, so the untouched heart times out
        // and the next one appears.
        waitRealTime(1200)
        compose.onNodeWithText("HERZ: 2/10").assertIsDisplayed()
        compose.onNodeWithText("PUNKTE: 0").assertIsDisplayed()
        assertEquals(listOf(0), state.heartScores)
    }

    @Test
    fun tenthHeartEndsRoundAndResultShowsItsTotal() {
        // Ten centre taps score close to the 10 × 100 maximum, which puts the round in the top
        // performance band.
        playRound("Normal (3s)")
        assertEquals(10, state.heartScores.size)
        assertTrue(state.isGameOver)
        compose.onNodeWithText("SPIEL BEENDET").assertIsDisplayed()
        compose.onNodeWithText("NORMAL").assertIsDisplayed()
        compose.onNodeWithText("${state.totalScore}").assertIsDisplayed()
        compose.onNodeWithText("/ 1000").assertIsDisplayed()
        compose.onNodeWithText("PERFEKT!").assertIsDisplayed()
        compose.onNodeWithText("NAMEN EINGEBEN").assertIsDisplayed()
    }

    @Test
    fun resultShowsPerformanceTextOfItsScoreBand() {
        // Every tap misses, so the total is 0 and the lowest band's text is shown.
        playRound("Anfänger (5s)", miss = true)
        compose.onNodeWithText("0").assertIsDisplayed()
        compose.onNodeWithText("ÜBUNG MACHT DEN MEISTER!").assertIsDisplayed()
    }

    @Test
    fun nameDialogDropsLongInputSavesTypedNameAndCloses() {
        playRound("Normal (3s)")
        // The name dialog's text field is the only node that accepts text input.
        val field = compose.onNode(hasSetTextAction())
        // The full sixteen-character input must not appear in the field.
        field.performTextInput("SechzehnZeichen!")
        compose.onNodeWithText("SechzehnZeichen!").assertDoesNotExist()
        field.performTextInput("Ada")
        // The save completes asynchronously, so the test then waits for the dialog to close.
        compose.onNodeWithText("SPEICHERN").performClick()
        waitUntilShown("NAMEN EINGEBEN", shown = false)
        compose.onNodeWithText("HIGHSCORES ANSEHEN").performClick()
        // The high-score screen opens on the finished round's difficulty.
        compose.onNodeWithText("NORMAL").assertIsDisplayed()
        waitUntilShown("Ada")
        compose.onNodeWithText("Ada").assertIsDisplayed()
    }

    @Test
    fun afterResultPlayAgainKeepsDifficultyAndMainMenuReturns() {
        playRound("Anfänger (5s)")
        // Submitting through the keyboard action with nothing typed saves an empty name.
        compose.onNode(hasSetTextAction()).performImeAction()
        waitUntilShown("NAMEN EINGEBEN", shown = false)
        compose.onNodeWithText("NOCHMAL SPIELEN").performClick()
        compose.onNodeWithText("HERZ: 1/10").assertIsDisplayed()
        compose.onNodeWithText("PUNKTE: 0").assertIsDisplayed()
        compose.onNodeWithText("ANFÄNGER").assertIsDisplayed()
        // Passing null continues the round that "play again" already started.
        playRound(null)
        compose.onNode(hasSetTextAction()).performImeAction()
        waitUntilShown("NAMEN EINGEBEN", shown = false)
        compose.onNodeWithText("HAUPTMENÜ").performClick()
        compose.onNodeWithText("Top 10 - Anfänger").performClick()
        // A blank name is saved as "Spieler"; both rounds are listed.
        waitUntilShown("Spieler")
        // Exactly two entries, one for each round.
        assertEquals(2, compose.onAllNodesWithText("Spieler").fetchSemanticsNodes().size)
    }

    @Test
    fun quitOnGameScreenReturnsToMenu() {
        compose.onNodeWithText("Freak (1s)").performClick()
        compose.onNodeWithText("BEENDEN").performClick()
        compose.onNodeWithText("QUALERIO").assertIsDisplayed()
    }

    @Test
    fun highScoresShowOneDifficultyBestFirstAndOutlastRecreation() {
        // A fixed local time makes the formatted timestamp checked below predictable.
        val time = GregorianCalendar(2024, Calendar.MARCH, 5, 14, 7).timeInMillis
        val dao = database.highScoreDao()
        // Rows are inserted out of score order, plus one row for a different difficulty that must
        // be filtered out.
        runBlocking(Dispatchers.IO) {
            dao.insert(HighScore(difficulty = "NORMAL", score = 640, playerName = "Bo", timestamp = time))
            dao.insert(HighScore(difficulty = "NORMAL", score = 1000, playerName = "Ada", timestamp = time))
            dao.insert(HighScore(difficulty = "NORMAL", score = 870, playerName = "Cy", timestamp = time))
            dao.insert(HighScore(difficulty = "FREAK", score = 990, playerName = "Dee", timestamp = time))
        }
        compose.onNodeWithText("Top 10 - Freak").performClick()
        waitUntilShown("Dee")
        compose.onNodeWithText("ZURÜCK").performClick()
        // Recreating the activity resets navigation to the menu; the list must still load from the
        // database afterwards.
        compose.activityRule.scenario.recreate()
        compose.onNodeWithText("Top 10 - Normal").performClick()
        waitUntilShown("Ada")
        compose.onNodeWithText("Dee").assertDoesNotExist()
        // Ascending screen y positions mean the rows are listed best first.
        val rows = listOf("Ada", "Cy", "Bo").map { compose.onNodeWithText(it).fetchSemanticsNode().positionInRoot.y }
        assertEquals(rows.sorted(), rows)
        compose.onNodeWithText("🥇 #1").assertIsDisplayed()
        compose.onNodeWithText("🥉 #3").assertIsDisplayed()
        compose.onNodeWithText("★ 1000 ★").assertIsDisplayed()
        compose.onNodeWithText("870").assertIsDisplayed()
        // All three rows for this difficulty show the formatted time; the row from the other
        // difficulty is absent.
        assertEquals(3, compose.onAllNodesWithText("05.03.24 14:07").fetchSemanticsNodes().size)
        compose.onNodeWithText("ZURÜCK").performClick()
        compose.onNodeWithText("Top 10 - Anfänger").performClick()
        // A difficulty with no stored rows shows a placeholder instead of a list.
        compose.onNodeWithText("Noch keine Highscores!", substring = true).assertIsDisplayed()
    }
}
