/*
 * Immutable pair of access flags, with FULL as the preset instance.
 */
package ru.cymeno.phototime

data class Access(val partial: Boolean, val location: Boolean) {
    companion object { val FULL = Access(partial = false, location = true) }
}
