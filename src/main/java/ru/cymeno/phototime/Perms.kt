/*
 * Maps each Android version to the permissions it uses for reading photos and their location data,
 * and checks them. Every check goes through one private helper that compares ContextCompat's
 * result with PERMISSION_GRANTED. The version branches in mediaPerms() match those in hasRead()
 * and hasLocation(), so a grant requested from that array is the one these checks look for.
 */
package ru.cymeno.phototime

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.ContextCompat

/** Единая карта Android-разрешений по версиям + проверки. */
object Perms {
    private fun has(ctx: Context, perm: String): Boolean =
        ContextCompat.checkSelfPermission(ctx, perm) == PackageManager.PERMISSION_GRANTED

    /** READ_MEDIA_VISUAL_USER_SELECTED (Android 14+): доступ только к выбранным фото. */
    fun isPartial(ctx: Context): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
            !has(ctx, "android.permission.READ_MEDIA_IMAGES") &&
            has(ctx, "android.permission.READ_MEDIA_VISUAL_USER_SELECTED")

    /** Есть ли доступ на чтение фото (на Android 14+ достаточно частичного). */
    fun hasRead(ctx: Context): Boolean = when {
        // On Android 14+ either grant counts as readable, so partial access passes here;
        // isPartial() is what tells the two apart.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE ->
            has(ctx, "android.permission.READ_MEDIA_IMAGES") ||
                has(ctx, "android.permission.READ_MEDIA_VISUAL_USER_SELECTED")
        // From Android 13, photos are read under READ_MEDIA_IMAGES instead of
        // READ_EXTERNAL_STORAGE, so only that grant is checked.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ->
            has(ctx, "android.permission.READ_MEDIA_IMAGES")
        else -> has(ctx, "android.permission.READ_EXTERNAL_STORAGE")
    }

    /**
     * ACCESS_MEDIA_LOCATION only exists from Android 10 (Q), so on older versions location access
     * is treated as available.
     */
    fun hasLocation(ctx: Context): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
        has(ctx, "android.permission.ACCESS_MEDIA_LOCATION")

    /**
     * Both flags are read afresh on each call, so a grant changed in settings shows up the next
     * time this is called.
     */
    fun access(ctx: Context): Access = Access(isPartial(ctx), hasLocation(ctx))

    /** Набор разрешений для запроса под текущую версию Android. */
    fun mediaPerms(): Array<String> = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE -> arrayOf(
            "android.permission.READ_MEDIA_IMAGES",
            "android.permission.READ_MEDIA_VISUAL_USER_SELECTED",
            "android.permission.ACCESS_MEDIA_LOCATION",
        )
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> arrayOf(
            "android.permission.READ_MEDIA_IMAGES",
            "android.permission.ACCESS_MEDIA_LOCATION",
        )
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> arrayOf(
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.ACCESS_MEDIA_LOCATION",
        )
        else -> arrayOf("android.permission.READ_EXTERNAL_STORAGE")
    }

    /** Открывает системные настройки приложения; ошибки запуска игнорируются. */
    fun openSettings(ctx: Context) {
        runCatching {
            // FLAG_ACTIVITY_NEW_TASK is required when ctx is not an Activity, such as an
            // application context.
            ctx.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", ctx.packageName, null))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
        }
    }
}
