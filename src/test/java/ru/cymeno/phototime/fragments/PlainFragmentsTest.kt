/*
 * Checks three pieces of library code on the plain JVM: a registrable-domain lookup over a table
 * of cases, a converter between permission names and byte arrays, and ll1.a on boundary doubles.
 * Each test builds its own inputs, so none shares state or depends on order.
 */
package ru.cymeno.phototime.fragments

import com.quarilin.ads.embedded.okhttp3.internal.publicsuffix.PublicSuffixDatabase
import io.appmetrica.analytics.remotepermissions.impl.c
import io.appmetrica.analytics.remotepermissions.impl.d
import io.appmetrica.analytics.remotepermissions.impl.e
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import yads.ll1

/** The library fragments that need no Android: public suffixes, the permissions converter, ll1. */
class PlainFragmentsTest {
    @Test
    fun publicSuffixLookupWithExactWildcardAndExceptionRules() {
        val expected = mapOf(
            "www.google.com" to "google.com", "foo.bar.co.uk" to "bar.co.uk", "bbc.co.uk." to "bbc.co.uk",
            "foo.bar.ck" to "foo.bar.ck", "www.ck" to "www.ck", "www.city.kobe.jp" to "city.kobe.jp",
            "a.b.kobe.jp" to "a.b.kobe.jp", "www.食狮.中国" to "食狮.中国", "example.xn--fiqs8s" to "example.xn--fiqs8s",
            "a.b.c.example" to "c.example",
            "com" to null, "co.uk" to null, "ck" to null, "bar.ck" to null, "s3.amazonaws.com" to null, "xn--fiqs8s" to null
        )
        for ((domain, registrable) in expected) assertEquals(domain, registrable, PublicSuffixDatabase.g.a(domain))
    }

    @Test
    fun permissionsConverterRoundTrip() {
        val converter = c()
        val proto = converter.fromModel(e(linkedSetOf("android.permission.CAMERA", "é"))) as d
        assertEquals(2, proto.a.size)
        assertArrayEquals("android.permission.CAMERA".toByteArray(), proto.a[0])
        // é is non-ASCII, so its UTF-8 form is two bytes, 0xC3 0xA9, which Kotlin writes as the
        // signed values -61 and -87.
        assertArrayEquals(byteArrayOf(-61, -87), proto.a[1])
        assertEquals(listOf("android.permission.CAMERA", "é"), converter.a(proto).a.toList())
        // Repeated names in the message are expected to collapse to one, in first-seen order.
        proto.a = arrayOf("x".toByteArray(), "x".toByteArray(), "y".toByteArray())
        assertEquals(listOf("x", "y"), (converter.toModel(proto) as e).a.toList())
        assertTrue(converter.a(d()).a.isEmpty())
        assertEquals(0, converter.a(e(emptySet())).a.size)
    }

    @Test
    fun ll1AcceptsExactlyTheUnitInterval() {
        for (v in listOf(0.0, -0.0, 0.5, 1.0)) assertTrue("$v", ll1.a(v))
        // Values just past either end, NaN and infinity must all be rejected, while -0.0 above
        // counts as inside.
        for (v in listOf(1.0000001, -1e-9, Double.NaN, Double.POSITIVE_INFINITY)) assertFalse("$v", ll1.a(v))
    }
}
