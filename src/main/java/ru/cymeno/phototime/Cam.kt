/*
 * Holds mutable camera state as plain fields with defaults and no behaviour.
 */
package ru.cymeno.phototime

class Cam(var mx: Double = 0.5, var my: Double = 0.5, var k: Double = 512.0, var cx: Float = 0f, var cy: Float = 0f, var zoom: Double = 1.0)
