/*
 * Forwards to onMapActionClick when classId is 0 and to onMapActionLongClick otherwise. Both get
 * the stored function cast to a callback that takes a MapLibre MapView.
 */
package ru.cymeno.phototime

class MapScreenKtExternalSyntheticLambda38 : Function0<Any?> {

    constructor(action: Function1<*, *>, classId: Int) {
        this.classId = classId
        this.function = action
    }

    override fun invoke(): Any? {
        return (if (classId != 0) onMapActionLongClick((function as Function1<org.maplibre.android.maps.MapView?, kotlin.Unit>)) else onMapActionClick(
            (function as Function1<org.maplibre.android.maps.MapView?, kotlin.Unit>)
        ))
    }

    val function: Function1<*, *>

    // Selects which of the merged lambda bodies this instance runs.
    val classId: Int

}
