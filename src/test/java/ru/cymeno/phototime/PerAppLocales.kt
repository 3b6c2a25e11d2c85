package ru.cymeno.phototime

import android.app.LocaleManager
import android.content.res.Configuration
import android.content.res.Resources
import android.os.LocaleList
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLocaleManager

/**
 * The device's per-app language service (Android 13+), for every test (robolectric.properties).
 * Robolectric's ShadowLocaleManager only keeps the app's locales; the system also applies them to
 * the app's configuration (the system language when cleared) and relaunches the app's activities,
 * and the next start of the app gets them again. This does the same.
 */
@Implements(value = LocaleManager::class, minSdk = 33)
class PerAppLocales : ShadowLocaleManager() {
    @Implementation
    override fun setApplicationLocales(packageName: String, locales: LocaleList) {
        super.setApplicationLocales(packageName, locales)
        val res = RuntimeEnvironment.getApplication().resources
        val config = Configuration(res.configuration)
        config.setLocales(if (locales.isEmpty) Resources.getSystem().configuration.locales else locales)
        res.updateConfiguration(config, res.displayMetrics)
        for (activity in ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            activity.resources.updateConfiguration(config, activity.resources.displayMetrics)
            activity.recreate()
        }
    }
}
