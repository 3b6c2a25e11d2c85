/*
 * Initializes MapLibre with the application context once per process, before any screen opens.
 */
package ru.cymeno.phototime;

import android.app.Application;

import org.maplibre.android.MapLibre;

public final class App extends Application {
    @Override public void onCreate() {
        super.onCreate();
        MapLibre.getInstance(this);  // инициализация движка карт
    }
}
