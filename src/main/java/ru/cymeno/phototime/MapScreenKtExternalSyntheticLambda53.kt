/*
 * Supplies row content built from the shared UiSettings and mode list. classId 0 runs
 * segmentedButtonsContent in a single-choice segmented button row, and any other value runs
 * flowRowSettingsContent in a FlowRow.
 */
package ru.cymeno.phototime

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.runtime.Composer

class MapScreenKtExternalSyntheticLambda53 : Function3<Any?, Any?, Any?, Any?> {

    constructor(
        settings: UiSettings,
        modes: List<*>,
        classId: Int,
    ) {
        // The third argument chooses the branch. The caller must pick the value that matches the
        // scope type the row will pass, since p1 is cast to that scope.
        this.classId = classId
        this.settings = settings
        this.modes = modes
    }

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        return when (this.classId) {
            0 -> {
                val scope = p1 as SingleChoiceSegmentedButtonRowScope
                val composer = p2 as Composer
                val intValue = p3 as Int
                segmentedButtonsContent(settings, modes, scope, composer, intValue)
            }

            else -> {
                val scope = p1 as FlowRowScope
                val composer = p2 as Composer
                val intValue = p3 as Int
                flowRowSettingsContent(settings, modes, scope, composer, intValue)
            }
        }
    }

    // Selects which of the merged lambda bodies this instance runs.
    val classId: Int

    val settings: UiSettings
    val modes: List<*>

}
