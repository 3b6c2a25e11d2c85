/*
 * Launches MainActivity under Robolectric with no earlier setup and checks that the permission
 * screen's title, grant button and demo option are all displayed.
 */
package ru.cymeno.phototime

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun freshInstallOpensThePermissionScreen() {
        // The texts are read from the activity's resources, so the check holds in whatever locale
        // Robolectric runs.
        rule.onNodeWithText(rule.activity.getString(R.string.perm_title)).assertIsDisplayed()
        rule.onNodeWithText(rule.activity.getString(R.string.perm_grant)).assertIsDisplayed()
        rule.onNodeWithText(rule.activity.getString(R.string.perm_demo)).assertIsDisplayed()
    }
}
