/*
 * Three theme choices, each carrying the string resource ID for its displayed name.
 */
package ru.cymeno.phototime;

public enum ThemeMode {
    System(R.string.theme_system),
    Light(R.string.theme_light),
    Dark(R.string.theme_dark);

    private final int label;

    ThemeMode(int label) {
        this.label = label;
    }

    public final int getLabel() {
        return this.label;
    }
}
