package com.qualerio.game

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class MenuTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun startShowsMenuWithStartAndHighScoreButtons() {
        compose.onNodeWithText("QUALERIO").assertIsDisplayed()
        for (label in listOf("Anfänger (5s)", "Normal (3s)", "Freak (1s)",
                "Top 10 - Anfänger", "Top 10 - Normal", "Top 10 - Freak")) {
            compose.onNodeWithText(label).assertIsDisplayed()
        }
        compose.onNodeWithText("Zerbreche 10 Herzen!", substring = true).assertIsDisplayed()
    }
}
