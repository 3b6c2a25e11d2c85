package ru.cymeno.phototime;

/**
 * Goes Opening → Open → Closing and never back; Closing ends in onClosed.
 * ordinal() and compareTo follow the declared order: Opening, Open, Closing.
 */
enum Phase { Opening, Open, Closing }
