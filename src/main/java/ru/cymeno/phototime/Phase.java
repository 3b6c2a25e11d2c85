package ru.cymeno.phototime;

/**
 * ordinal() and compareTo follow the declared order: Opening, Open, Closing.
 */
enum Phase { Opening, Open, Closing }
