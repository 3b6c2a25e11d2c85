/*
 * Builds a polaroid-style card bitmap from a photo and shows it in a bottom sheet, where the user
 * types a caption and then saves or shares the card. Polaroid loads the photo, or paints a
 * generated picture for demo items. Its render then draws a fixed 1312×1572 card, which
 * saveToGallery and share write out as JPEG. PolaroidSheet keeps caption, place, photo and card in
 * remembered state, loads the photo once per photo id, and re-renders the card 200 ms after its
 * inputs stop changing. The button helpers below read and write the same MutableState objects the
 * sheet created, so a click always acts on the latest card, caption and place.
 */
package ru.cymeno.phototime

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.spring
import androidx.compose.animation.fadeIn
import androidx.compose.animation.scaleIn
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.exifinterface.media.ExifInterface
import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ImageDecoder
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextPaint
import android.text.TextUtils
import android.widget.Toast
import java.io.File
import java.util.Locale
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Сборка карточки «полароид»: белая рамка, квадратное фото, под ним рукописная
 * подпись, дата/геолокация и необязательный рейтинг звёздами, в углу — подпись приложения.
 * Карточку можно сохранить в галерею или расшарить как JPEG.
 */
object Polaroid {

    /**
     * Иллюстрация для демо-фото: у него грузить нечего — генерится детерминированная
     * картинка (градиент по hue, «солнце» и силуэт гор).
     */
    private fun demoBitmap(photo: Photo, targetW: Int): Bitmap {
        // Height keeps the source proportions at the requested width, e.g. targetW 1600 with a
        // 4000×3000 size gives 1600*3000/4000 = 1200; max(1, width) keeps a zero width from
        // dividing by zero.
        val h = (targetW * photo.e.height / max(1, photo.e.width))
        val full = Bitmap.createBitmap(targetW, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(full)
        // Both gradient colours derive only from photo.hue, so the same photo always gets the same
        // picture; the second hue is shifted by 40 and wrapped, e.g. hue 340 gives 20.
        val c1 = Color.HSVToColor(floatArrayOf(photo.hue, 0.40f, 0.95f))
        val c2 = Color.HSVToColor(floatArrayOf(((photo.hue + 40) % 360), 0.65f, 0.65f))
        val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = LinearGradient(0f, 0f, targetW.toFloat(), h.toFloat(), c1, c2, Shader.TileMode.CLAMP)
        }
        canvas.drawRect(0f, 0f, targetW.toFloat(), h.toFloat(), bgPaint)
        // The paint is reused for the sun and the ridge, so the gradient shader must be cleared or
        // it would override the flat colours set next.
        bgPaint.shader = null
        bgPaint.color = Color.argb(85, 255, 255, 255)
        // Translucent white disc centred at 72% across and 28% down, with a radius of 12% of the
        // shorter side.
        canvas.drawCircle(targetW * 0.72f, h * 0.28f, min(targetW, h) * 0.12f, bgPaint)
        bgPaint.color = Color.argb(85, 0, 0, 0)
        // Closed polygon from the bottom-left corner through three peaks to the bottom-right
        // corner, filled with translucent black over the gradient.
        val ridge = Path().apply {
            moveTo(0f, h * 1f); lineTo(targetW * 0.35f, h * 0.55f)
            lineTo(targetW * 0.60f, h * 0.78f); lineTo(targetW * 0.82f, h * 0.60f)
            lineTo(targetW * 1f, h * 0.75f); lineTo(targetW * 1f, h * 1f); close()
        }
        canvas.drawPath(ridge, bgPaint)
        return full
    }

    /**
     * Имя файла для сохранения/шейра: «polaroid_<id>_<unix>.jpg». id < 0 = демо-фото
     * (префикс «demo» вместо знака минус).
     */
    private fun fileName(p: Photo): String {
        // Example: id 42 gives "polaroid_42_<seconds>.jpg", id -3 gives
        // "polaroid_demo3_<seconds>.jpg"; because the timestamp is in whole seconds, two calls for
        // one photo within the same second produce the same name.
        val tag = if (p.id >= 0) p.id.toString() else "demo${-p.id}"
        return "polaroid_${tag}_${System.currentTimeMillis() / 1000}.jpg"
    }

    /** True, если базовое направление строки — RTL (араб/иврит и т.п.). */
    private fun isRtl(s: String): Boolean {
        if (s.isEmpty()) return false
        // DIRECTION_DEFAULT_LEFT_TO_RIGHT takes the base direction from the first strong
        // character, so a string with none, such as digits and punctuation only, counts as
        // left-to-right.
        val bidi = java.text.Bidi(s, java.text.Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT)
        return !bidi.baseIsLeftToRight()
    }

    /**
     * True, если все codepoints строки лежат в скриптах, которые точно покрыты bundled
     * Caveat'ом/Manrope (Naskh-Arabic, Devanagari и т.п. — нет). Если строка содержит
     * что-то другое — лучше отдать её системному дефолту, чтобы Android нарисовал
     * glyph fallback, иначе будет тофу-квадратики вместо букв.
     */
    private fun bundledFontOk(s: String): Boolean {
        var i = 0
        while (i < s.length) {
            // Walks by code point rather than by char, so a surrogate pair is classified once as a
            // whole; charCount then advances by 1 or 2. Digits, punctuation and spaces are COMMON
            // and pass.
            val cp = Character.codePointAt(s, i)
            when (Character.UnicodeScript.of(cp)) {
                Character.UnicodeScript.LATIN,
                Character.UnicodeScript.CYRILLIC,
                Character.UnicodeScript.COMMON,
                Character.UnicodeScript.INHERITED -> { /* ok */ }
                else -> return false
            }
            i += Character.charCount(cp)
        }
        return true
    }

    /** Рисует строку в полосе x0..x0+maxW с ellipsize; RTL-строки выравнивает по правому краю. */
    private fun line(
        canvas: Canvas, s: String, paint: TextPaint, font: Typeface, weight: Int, x0: Float, maxW: Float, y: Float,
    ) {
        // Подбираем шрифт под скрипт строки: bundled Caveat/Manrope покрывают только
        // Latin/Cyrillic. Для остальных скриптов (CJK, Arabic, Devanagari, …) нельзя
        // просто отдать им наш `font` — пользователь увидит пустую/«тофу»-строку.
        // Тогда переключаемся на системный `Typeface.DEFAULT` (sans-serif), который на
        // Android умеет fallback по glyphs между языковыми семействами автоматически.
        paint.typeface = when {
            // The bundled typeface is kept only when every code point passes bundledFontOk;
            // otherwise on API 28+ the system font is created at the requested weight, and below
            // that the plain default is used with no weight.
            bundledFontOk(s) -> font
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> Typeface.create(
                Typeface.DEFAULT, weight, false
            )
            else -> Typeface.DEFAULT
        }
        // Для системного шрифта уменьшаем размер на 18%.
        if (paint.typeface !== font) {
            // The shrink is applied to the caller's paint object and stays on it after this call;
            // e.g. 76 becomes 62.32.
            paint.textSize *= 0.82f
        }
        // Ellipsizing measures with the typeface and size chosen above, so those must be set first
        // or the cut point would not match what is drawn.
        val out = TextUtils.ellipsize(s, paint, maxW, TextUtils.TruncateAt.END).toString()
        // Direction is taken from the truncated text that is actually drawn.
        val isRtl = isRtl(out)
        if (isRtl) {
            paint.textAlign = Paint.Align.RIGHT
            // With RIGHT alignment the x coordinate is the end of the text, so x0 + maxW pins RTL
            // text to the right edge of the band.
            canvas.drawText(out, x0 + maxW, y, paint)
        } else {
            paint.textAlign = Paint.Align.LEFT
            canvas.drawText(out, x0, y, paint)
        }
    }

    /** Подпись в углу карточки: имя приложения и бренд. */
    fun footer(ctx: Context): String {
        // Built from the localized app name, so its script depends on the current locale; render
        // checks it with bundledFontOk for that reason.
        val appName = ctx.getString(R.string.app_name)
        return "$appName · Acme Studio"
    }

    /** Локаль, в которой показываем имя месяца в дате (см. `Lang.dateTime`). */
    fun locale(ctx: Context): Locale = ctx.resources.configuration.locales[0]

    /** Рисует «звёздочку» (5-конечную) — для системы рейтинга в подписи. */
    fun starPath(cx: Float, cy: Float, r: Float): Path = Path().apply {
        // Ten vertices alternate between the outer radius r and an inner radius of 0.45r, 36°
        // apart. The start angle of 90° puts vertex 0 at (cx, cy - r), the top tip. y is
        // subtracted because canvas y grows downward.
        val inner = r * 0.45f
        for (i in 0 until 10) {
            val rad = if (i % 2 == 0) r else inner
            val ang = Math.PI * i / 5.0 + Math.PI / 2.0
            val x = cx + (rad * cos(ang)).toFloat()
            val y = cy - (rad * sin(ang)).toFloat()
            if (i == 0) moveTo(x, y) else lineTo(x, y)
        }
        close()
    }

    /**
     * Полное фото из MediaStore — для попапа fullscreen. Даунсэмплит при загрузке:
     * на API 28+ ImageDecoder сам уменьшает до нужного размера, ниже — пересчитываем
     * BitmapFactory.Options.inSampleSize. targetW — желаемый размер по большей стороне.
     */
    fun loadFull(ctx: Context, p: Photo, targetW: Int = 1600): Bitmap? {
        // Demo items have nothing to decode and always get the generated picture at width targetW.
        if (p.isDemo) return demoBitmap(p, targetW)
        return try {
            val bmp = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ImageDecoder.createSource(ctx.contentResolver, p.uri).let { src ->
                    ImageDecoder.decodeBitmap(src) { dec, info, _ ->
                        val w = info.size.width
                        val h = info.size.height
                        // Scale fits the longer side to targetW and is capped at 1, so images are
                        // never enlarged: 4000×3000 with 1600 gives 0.4 and a 1600×1200 target,
                        // while 1200×900 stays as is; coerceAtLeast(1) keeps both sides at least
                        // one pixel.
                        val scale = (targetW / max(w, h).toFloat()).coerceAtMost(1f)
                        dec.setTargetSize((w * scale).toInt().coerceAtLeast(1), (h * scale).toInt().coerceAtLeast(1))
                        // Requests a mutable bitmap from the decoder.
                        dec.isMutableRequired = true
                    }
                }
            } else {
                // Pre-28: считаем inSampleSize вручную, чтобы не упасть OOM на больших фото.
                val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                ctx.contentResolver.openInputStream(p.uri)?.use { BitmapFactory.decodeStream(it, null, opts) }
                var sample = 1
                val max = max(opts.outWidth, opts.outHeight)
                // Doubles the sample while the halved longest side still reaches targetW: with
                // 4000 and 1600, sample 2 gives 2000 and 4 would give 1000, so it stops at 2 and
                // the decoded side stays at or above targetW.
                while (max / (sample * 2) >= targetW) sample *= 2
                // Each pass opens a fresh stream, because the previous one was consumed and closed
                // by use; a null stream or failed decode ends the load with null.
                val real = ctx.contentResolver.openInputStream(p.uri)?.use { input ->
                    BitmapFactory.decodeStream(input, null, BitmapFactory.Options().apply { inSampleSize = sample })
                } ?: return null
                // Учтём EXIF Orientation.
                val orient = ctx.contentResolver.openInputStream(p.uri)?.use {
                    ExifInterface(it).getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL
                    )
                } ?: ExifInterface.ORIENTATION_NORMAL
                val m = Matrix()
                when (orient) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> m.postRotate(90f)
                    ExifInterface.ORIENTATION_ROTATE_180 -> m.postRotate(180f)
                    ExifInterface.ORIENTATION_ROTATE_270 -> m.postRotate(270f)
                    ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> m.postScale(-1f, 1f)
                    ExifInterface.ORIENTATION_FLIP_VERTICAL -> m.postScale(1f, -1f)
                    else -> return real
                }
                // Applies the matrix to the whole bitmap with filtering; a 90° or 270° rotation
                // swaps width and height.
                Bitmap.createBitmap(real, 0, 0, real.width, real.height, m, true)
            }
            bmp
        } catch (e: Exception) { null }
    }

    /**
     * Draws the card onto a new 1312×1572 bitmap: a cream rounded card with a shadow, the
     * centre-cropped photo as a 1080 px square, a title line, a subtitle line, optional stars to
     * the right of the title, and the footer with a dot at the bottom right. Any photo size is
     * accepted because only the square crop is drawn. The rating counts filled stars out of five,
     * and any value of 5 or more fills all of them. The address may be null, in which case
     * coordinates are shown.
     */
    fun render(ctx: Context, photo: Bitmap, p: Photo, address: String?, caption: String, rating: Int): Bitmap {
        val w = 1312; val h = 1572
        val out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        canvas.drawColor(Color.rgb(236, 233, 228)) // фон экрана

        // The card is inset 56 px on every side, so it spans 56..1256 horizontally and 56..1516
        // vertically.
        val card = RectF(56f, 56f, (w - 56).toFloat(), (h - 56).toFloat())
        val cardPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(253, 252, 249)
            // Shadow with blur radius 34 px, offset 14 px downward, at low alpha.
            setShadowLayer(34f, 0f, 14f, Color.argb(70, 0, 0, 0))
        }
        canvas.drawRoundRect(card, 6f, 6f, cardPaint)

        val photoSize = 1080
        // Берём центр-кроп с сохранением пропорций (вместо drawBitmap на 0..photoSize, что
        // сжимало бы не-квадратные фото). Итог: фото всегда заполняет квадрат фото-области.
        val side = min(photo.width, photo.height)
        val src = Rect(
            (photo.width - side) / 2, (photo.height - side) / 2,
            (photo.width - side) / 2 + side, (photo.height - side) / 2 + side,
        )
        // The photo sits 60 px inside the card: 116..1196 on both axes, leaving a 60 px margin on
        // the right as well (1256 - 1196).
        val photoRect = RectF(card.left + 60f, card.top + 60f, card.left + 60f + photoSize, card.top + 60f + photoSize)
        canvas.drawBitmap(photo, src, photoRect, Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))
        // Тонкая рамка вокруг фото, чтобы граница была заметной на однородном фоне.
        val frame = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE; strokeWidth = 2f; color = Color.argb(28, 0, 0, 0)
        }
        canvas.drawRect(photoRect, frame)

        // If a font resource cannot be loaded, the system default is used instead, so text is
        // still drawn.
        val font = ResourcesCompat.getFont(ctx, R.font.caveat) ?: Typeface.DEFAULT
        val sans = ResourcesCompat.getFont(ctx, R.font.manrope) ?: Typeface.DEFAULT
        val loc = locale(ctx)
        val datePart = Lang.dateTime(p.e.takenAt, loc)
        // Without an address, coordinates are printed to 4 decimals with Locale.US so the decimal
        // mark is always a dot, e.g. 55.7558°, 37.6173°.
        val geoPart = address ?: String.format(Locale.US, "%.4f°, %.4f°", p.e.lat, p.e.lon)
        val captionText = caption.trim()
        // Пустая подпись — в заголовок идёт гео.
        val title = captionText.ifBlank { geoPart }
        // Если подпись не пустая — под ней гео и дата; иначе гео уже в заголовке,
        // а ниже только дата.
        val sub = if (captionText.isBlank()) datePart else "$geoPart · $datePart"

        val inset = 60f // x внутри white card
        // Text starts at x 122 and the band is 1068 px wide, ending at 1190, 6 px inside each
        // photo edge.
        val textX = card.left + inset + 6
        val textW = photoSize - 12f
        // Baselines are measured from the photo's bottom at 1196: title at 1304, subtitle at 1378.
        val yBase = photoRect.bottom

        val titlePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = font; textSize = 76f; color = Color.rgb(36, 36, 40)
            // Sets the wght axis on API 26+; the value applies only if the font has that axis.
            @Suppress("NewApi")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) fontVariationSettings = "'wght' 600"
        }
        // Когда рейтинг > 0, сужаем заголовок на 230 px, освобождая место для звёзд справа.
        val ratingShift = if (rating > 0) 230 else 0
        // The weight passed here is used only if line() falls back to the system font.
        line(canvas, title, titlePaint, font, 600, textX, textW - ratingShift, yBase + 108)

        val subPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = font; textSize = 50f; color = Color.rgb(92, 92, 98)
            @Suppress("NewApi")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) fontVariationSettings = "'wght' 500"
        }
        // Same band origin as the title but full width, because the stars sit only beside the
        // title.
        line(canvas, sub, subPaint, font, 500, textX, textW, yBase + 182)

        if (rating > 0) {
            // Звёзды правее первой линии подписи: 5 звёздочек, шаг 46 px, цвета — жёлтый/серый.
            val starSize = 20f
            val starGap = 46f
            // First star centre: 116 + 1080 - 184 - 20 = 992; the fifth is at 992 + 4*46 = 1176,
            // so with radius 20 the row ends at the photo's right edge 1196.
            val sx = card.left + inset + photoSize - 4 * starGap - starSize   // начало первой звезды
            // Star centres at y 1282, 22 px above the title baseline, roughly at the height of the
            // title letters.
            val sy = yBase + 86
            val starPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            for (i in 0 until 5) {
                // Stars with index below the rating are yellow and the rest grey, e.g. rating 3
                // gives three yellow and two grey.
                starPaint.color = if (i < rating) Color.rgb(240, 168, 40) else Color.rgb(222, 218, 210)
                canvas.drawPath(starPath(sx + i * starGap, sy, starSize), starPaint)
            }
        }

        val footerPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            // RIGHT alignment makes the x passed to drawText the end of the text, so the footer
            // ends flush with the photo's right edge.
            typeface = sans; textSize = 26f; color = Color.rgb(160, 156, 150); textAlign = Paint.Align.RIGHT
            letterSpacing = 0.02f
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) fontVariationSettings = "'wght' 600"
        }
        val footerTxt = footer(ctx)
        // Если Manrope не покрывает символы имени приложения (не-Latin/Cyrillic локали) —
        // берём системный шрифт, иначе вместо букв будут квадратики.
        if (!bundledFontOk(footerTxt)) {
            footerPaint.typeface = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                Typeface.create(Typeface.DEFAULT, 600, false)
            else Typeface.DEFAULT
        }
        // Footer baseline at y 1476, 40 px above the card's bottom edge at 1516.
        canvas.drawText(footerTxt, card.left + inset + photoSize, card.bottom - 40f, footerPaint)
        val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(179, 38, 58) }
        // Measured after any typeface switch, so the width matches the drawn text.
        val footWidth = footerPaint.measureText(footerTxt)
        // The red dot is centred 22 px left of where the footer text starts and 9 px above its
        // baseline.
        canvas.drawCircle(card.left + inset + photoSize - footWidth - 22, card.bottom - 49f, 7f, dotPaint)

        return out
    }

    /**
     * Сохраняет карточку JPEG'ом в Pictures/PhotoTimeMachine/. На 29+ — через MediaStore
     * (RELATIVE_PATH, IS_PENDING до конца записи), ниже — файлом с последующим
     * MediaScannerConnection.scanFile. Возвращает false при ошибке.
     */
    fun saveToGallery(ctx: Context, card: Bitmap, p: Photo): Boolean {
        return try {
            // The name is computed once, so the file name and MediaStore DISPLAY_NAME match.
            val name = fileName(p)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val values = ContentValues().apply {
                    put(MediaStore.Images.Media.DISPLAY_NAME, name)
                    put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                    put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/PhotoTimeMachine")
                    // IS_PENDING 1 keeps the entry hidden from other apps until the write below
                    // completes and the flag is cleared.
                    put(MediaStore.Images.Media.IS_PENDING, 1)
                }
                val resolver = ctx.contentResolver
                // A null insert result throws IllegalStateException via error(), which the catch
                // below turns into false.
                val uri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values) ?: error("insert")
                resolver.openOutputStream(uri)?.use { card.compress(Bitmap.CompressFormat.JPEG, 94, it) }
                // The same ContentValues is cleared and reused so the update changes only
                // IS_PENDING to 0, making the image visible.
                values.clear(); values.put(MediaStore.Images.Media.IS_PENDING, 0)
                resolver.update(uri, values, null, null)
                true
            } else {
                @Suppress("DEPRECATION")
                val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PhotoTimeMachine")
                // mkdirs returns false if the folder already exists; a folder that really is
                // absent makes FileOutputStream throw, which ends in false.
                dir.mkdirs()
                val file = File(dir, name)
                java.io.FileOutputStream(file).use { card.compress(Bitmap.CompressFormat.JPEG, 94, it) }
                // The media scan is started without a callback, so the method returns true before
                // the gallery has indexed the file.
                android.media.MediaScannerConnection.scanFile(ctx, arrayOf(file.absolutePath), arrayOf("image/jpeg"), null)
                true
            }
        } catch (e: Exception) {
            // Any failure, including a denied storage permission, is reported only as false.
            false
        }
    }

    /**
     * Пишет карточку в `cacheDir/shared/` (попутно удаляя файлы старше часа) и шерит её
     * через `Intent.ACTION_SEND`: FileProvider URI в `EXTRA_STREAM` с
     * `FLAG_GRANT_READ_URI_PERMISSION` и подпись к посту в `EXTRA_TEXT`.
     */
    fun share(ctx: Context, card: Bitmap, p: Photo, text: String) {
        // Share files go into their own cache subfolder so the age-based cleanup below touches
        // nothing else.
        val dir = File(ctx.cacheDir, "shared").apply { mkdirs() }
        // Чистим всё старше часа, иначе кеш вырастет.
        dir.listFiles()?.forEach { f ->
            if (System.currentTimeMillis() - f.lastModified() > 60 * 60 * 1000L) f.delete()
        }
        val out = File(dir, fileName(p))
        out.outputStream().use { card.compress(Bitmap.CompressFormat.JPEG, 92, it) }
        // The authority is the package name plus ".files"; getUriForFile throws if no matching
        // FileProvider covers this folder.
        val uri = androidx.core.content.FileProvider.getUriForFile(ctx, "${ctx.packageName}.files", out)
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "image/jpeg"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_TEXT, text)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // Chooser запускаем на main thread.
        android.os.Handler(android.os.Looper.getMainLooper()).post {
            ctx.startActivity(
                Intent.createChooser(send, ctx.getString(R.string.share_card))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }
}

/**
 * Bottom sheet that previews the card and offers a caption field, Save and Share. Caption, place
 * and card are kept as MutableState objects rather than only as delegated vars, because the render
 * call and the button helpers take the state objects and read .value when they run. onDismiss is
 * called only by the sheet's own dismiss request.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PolaroidSheet(p: Photo, geo: Geo, stars: Int, onDismiss: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Caption starts empty on each new sheet and lives only while the sheet is composed.
    val captionState = remember { mutableStateOf("") }
    var caption by captionState
    // Starts with whatever place geo.cached already has for these coordinates, so a known place
    // shows on the first render.
    val placeState = remember { mutableStateOf(geo.cached(p.e.lat, p.e.lon)) }
    var place by placeState
    var photo by remember { mutableStateOf<Bitmap?>(null) }
    val cardState = remember { mutableStateOf<Bitmap?>(null) }
    var card by cardState
    var failed by remember { mutableStateOf(false) }
    val savedState = remember { mutableStateOf(false) }
    var saved by savedState

    // Keyed on the photo id, so a different photo restarts the lookup; a null from geo.place falls
    // back to the "city" query parameter for demo photos and otherwise keeps the current place.
    LaunchedEffect(p.id) {
        // Если геокодер не ответил: для демо-кадров город берём из параметра uri, иначе оставляем прежнее место.
        place = geo.place(p.e.lat, p.e.lon) ?: if (p.isDemo) p.uri.getQueryParameter("city") else place
    }
    LaunchedEffect(p.id) {
        // Loading runs on the IO dispatcher; a null result sets failed, which swaps the spinner
        // for the error text.
        photo = withContext(Dispatchers.IO) { PolaroidSheetLoadFull(ctx, p) }
        if (photo == null) failed = true
    }
    // пересобираем полароид при смене фото/подписи/места/оценки — через паузу (дебаунс), тяжёлый рендер вне UI
    LaunchedEffect(photo, caption, place, stars) {
        val src = photo ?: return@LaunchedEffect
        delay(200)
        // Rendering runs on the Default dispatcher; placeState and captionState are passed as
        // state objects.
        card = withContext(Dispatchers.Default) { PolaroidSheetRender(ctx, src, p, placeState, captionState, stars) }
    }

    // A denied permission does nothing; a grant saves whatever card exists at that moment.
    val permLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) doSave(scope, card, ctx, p) { saved = it }
    }

    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
        // Screen height in dp, used only to size the preview.
        val sheetH = LocalConfiguration.current.screenHeightDp
        Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp).padding(bottom = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally) {
            Text(stringResource(R.string.polaroid_title), textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleLarge.copy(fontSize = cappedSp(22f, 1.4f)))
            Spacer(Modifier.height(14.dp))
            // соотношение сторон полароида; высота ≈ половина экрана, ширина не больше 82% доступной
            val ratio = 0.8346056f
            // Example on an 800 dp screen: targetH 400, width cap 400*0.8346 ≈ 333.8 dp;
            // fillMaxWidth(0.82) then takes 0.82 of that capped maximum, about 273.7 dp, and
            // aspectRatio sets the height to about 328 dp.
            val targetH = sheetH * 0.5f
            Box(Modifier.widthIn(max = (targetH * ratio).dp).fillMaxWidth(0.82f).aspectRatio(ratio).clip(RoundedCornerShape(16.dp)),
                contentAlignment = Alignment.Center) {
                val c = card
                // remember(c) converts each new card bitmap once instead of on every
                // recomposition.
                if (c != null) Image(remember(c) { c.asImageBitmap() }, null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
                else if (failed) Text(stringResource(R.string.open_failed), color = MaterialTheme.colorScheme.error) else CircularProgressIndicator()
            }
            Spacer(Modifier.height(14.dp))
            // take(60) caps the caption at 60 characters, including pasted text.
            OutlinedTextField(value = caption, onValueChange = { caption = it.take(60) },
                modifier = Modifier.fillMaxWidth(), placeholder = `ComposableSingletons$PolaroidKt`.captionHint,
                singleLine = true, shape = RoundedCornerShape(18.dp))
            Spacer(Modifier.height(16.dp))
            val saveLabel = stringResource(R.string.save); val shareLabel = stringResource(R.string.share)
            // The buttons are passed as lambdas so measureTitle can place them in a row or a
            // column without knowing their contents.
            val saveBtn: (Modifier, Composer, Int) -> Any? = { m, composer, changed ->
                saveSheet(ctx, permLauncher, scope, p, cardState, savedState, saveLabel, m, composer, changed)
            }
            val shareBtn: (Modifier, Composer, Int) -> Any? = { m, composer, changed ->
                shareSheet(p, ctx, scope, cardState, captionState, placeState, shareLabel, m, composer, changed)
            }
            val measurer = rememberTextMeasurer()
            val labelStyle = MaterialTheme.typography.labelLarge
            val density = LocalDensity.current
            BoxWithConstraints(Modifier.fillMaxWidth()) {
                // Runs inside BoxWithConstraints so measureTitle can compare against the sheet's
                // available maxWidth.
                measureTitle(density, measurer, saveLabel, labelStyle, shareLabel, saveBtn, shareBtn, this, currentComposer, 0)
            }
        }
    }
}

/** Restart of [PolaroidSheet]. */
@Suppress("UNCHECKED_CAST")
fun photoGeoContent(p: Photo, geo: Geo?, stars: Int, onDismiss: Function0<*>, changed: Int, composer: Composer, ignored: Int) =
    runComposable(composer, changed or 1) { PolaroidSheet(p, geo!!, stars, onDismiss as () -> Unit) }

/** The share button's onClick: the post text is caption · place · date, then the footer. */
fun sheetPanel(p: Photo, ctx: Context, scope: CoroutineScope, card: MutableState<*>, caption: MutableState<*>, place: MutableState<*>) {
    // Nothing is shared until a card has been rendered.
    val cd = card.value as Bitmap? ?: return
    val dateStr = Lang.date(p.e.takenAt, Polaroid.locale(ctx))
    // Empty parts are dropped so no separator is doubled: caption "Sea" with no place gives "Sea ·
    // <date>", followed by a newline and the footer.
    val parts = listOf((caption.value as String).trim(), place.value as String? ?: "", dateStr).filter { it.isNotEmpty() }
    val txt = parts.joinToString(" · ") + "\n" + Polaroid.footer(ctx)
    // Launched in the sheet's coroutine scope.
    scope.launch { PolaroidSheetShare(ctx, cd, p, txt) }
}

/** The save button's onClick: below API 29 the write permission is asked first. */
@Suppress("UNCHECKED_CAST")
fun sheetLauncherClick(ctx: Context, permLauncher: ManagedActivityResultLauncher<*, *>, scope: CoroutineScope, card: MutableState<*>, p: Photo, saved: MutableState<*>) {
    // Only below API 29 is WRITE_EXTERNAL_STORAGE checked; if it is missing the launcher asks for
    // it and the save happens in the launcher's result callback instead of here.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
        ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        (permLauncher as ManagedActivityResultLauncher<String, *>).launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    else doSave(scope, card.value as Bitmap?, ctx, p) { (saved as MutableState<Boolean>).value = it }
}

/** The save button, its check mark shown once [saved]. */
fun saveSheet(
    ctx: Context, permLauncher: ManagedActivityResultLauncher<*, *>, scope: CoroutineScope, p: Photo, card: MutableState<*>,
    saved: MutableState<*>, saveLabel: String, m: Modifier, composer: Composer, changed: Int,
) = runComposable(composer, changed) {
    // Enabled only once a card exists.
    FilledTonalButton(
        onClick = { sheetLauncherClick(ctx, permLauncher, scope, card, p, saved) },
        enabled = card.value != null, modifier = m.heightIn(min = 54.dp)) {
        // Label content is placed in the button's RowScope so the check icon and text sit side by
        // side.
        rowLabel(saveLabel, saved, this, currentComposer, 0)
    }
}

/** The share button. */
fun shareSheet(
    p: Photo, ctx: Context, scope: CoroutineScope, card: MutableState<*>, caption: MutableState<*>, place: MutableState<*>,
    shareLabel: String, m: Modifier, composer: Composer, changed: Int,
) = runComposable(composer, changed) {
    Button(
        onClick = { sheetPanel(p, ctx, scope, card, caption, place) },
        enabled = card.value != null, modifier = m.heightIn(min = 54.dp)) {
        rowTitle(shareLabel, this, currentComposer, 0)
    }
}

/** The save button's content. */
fun rowLabel(saveLabel: String, saved: MutableState<*>, row: RowScope, composer: Composer, changed: Int) = runComposable(composer, changed) {
    // The check icon appears once saved becomes true, scaling in with a bouncy spring (damping
    // 0.5) plus a fade; it stays visible afterwards.
    row.AnimatedVisibility(visible = saved.value as Boolean, enter = scaleIn(spring(dampingRatio = 0.5f)) + fadeIn(), content = `ComposableSingletons$PolaroidKt`.savedIcon)
    Text(saveLabel, maxLines = 1, overflow = TextOverflow.Ellipsis)
}

/** The share button's content. */
fun rowTitle(shareLabel: String, row: RowScope, composer: Composer, changed: Int) = runComposable(composer, changed) {
    // 18 dp icon with 8 dp spacing before the label.
    Icon(Icons.Rounded.Share, null, modifier = Modifier.padding(end = 8.dp).size(18.dp))
    Text(shareLabel, maxLines = 1, overflow = TextOverflow.Ellipsis)
}

/** The buttons in a row if both fit with the longer label, else in a column. */
fun measureTitle(
    density: Density, measurer: TextMeasurer, saveLabel: String, labelStyle: TextStyle, shareLabel: String,
    saveBtn: (Modifier, Composer, Int) -> Any?, shareBtn: (Modifier, Composer, Int) -> Any?, box: BoxWithConstraintsScope, composer: Composer, changed: Int,
) = runComposable(composer, changed) {
    // кнопки в ряд, если обе помещаются с самой длинной подписью, иначе столбиком
    val textW = max(measurer.measure(saveLabel, labelStyle).size.width,
        measurer.measure(shareLabel, labelStyle).size.width)
    // Example: a longer label of 80 dp gives (80 + 26 + 56) * 2 = 324 dp, plus the 12 dp gap, 336
    // dp; the buttons go in a row only if that fits in maxWidth.
    val need = (with(density) { textW.toDp() } + 26.dp + 56.dp) * 2
    if (need + 12.dp <= box.maxWidth) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // In a row Save comes first, in a column Share is on top; both take equal width in the
            // row.
            saveBtn(Modifier.weight(1f), currentComposer, 0); shareBtn(Modifier.weight(1f), currentComposer, 0)
        }
    } else {
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            shareBtn(Modifier.fillMaxWidth(), currentComposer, 0); saveBtn(Modifier.fillMaxWidth(), currentComposer, 0)
        }
    }
}

private fun doSave(scope: CoroutineScope, card: Bitmap?, ctx: Context, p: Photo, onSaved: (Boolean) -> Unit) {
    // A null card makes the save a no-op with no toast.
    val c = card ?: return
    scope.launch {
        // The write runs on IO; onSaved and the toast run back on the scope's dispatcher, which
        // for rememberCoroutineScope is the main thread.
        val ok = withContext(Dispatchers.IO) { PolaroidSheetSave(ctx, c, p) }
        onSaved(ok)
        Toast.makeText(ctx, ctx.getString(if (ok) R.string.saved_to else R.string.save_failed), Toast.LENGTH_SHORT).show()
    }
}

/** [sp] scaled by the user's font scale, the scale capped at [maxScale]. */
@Composable
fun cappedSp(sp: Float, maxScale: Float): TextUnit {
    // Dividing by fontScale cancels the system scaling, so the text ends up scaled by
    // min(fontScale, maxScale): with fontScale 2.0 and cap 1.4, 22 becomes 15.4 sp, which displays
    // like 30.8 sp, i.e. 22 * 1.4; at fontScale 1.0 it stays 22.
    val fontScale = LocalDensity.current.fontScale
    return (sp * min(fontScale, maxScale) / fontScale).sp
}
