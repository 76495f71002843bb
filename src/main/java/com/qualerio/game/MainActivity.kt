/*
 * Starts the app's Compose UI: QualerioTheme wraps a full-screen Surface painted with the theme's
 * background color, and GameNavigation draws everything inside it.
 */
package com.qualerio.game

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import com.qualerio.game.ui.theme.QualerioTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            QualerioTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    // All screens come from GameNavigation, and this activity keeps no game state
                    // of its own.
                    GameNavigation()
                }
            }
        }
    }
}
