/*
 * Finds the registrable part of a host name by matching its labels against a public suffix list
 * and an exception list, both read from a gzipped classpath resource. The first lookup loads both
 * byte arrays while concurrent callers wait on a latch, so loading is attempted only once per
 * instance. Matching runs an exact pass, then a wildcard pass, then an exception pass only after a
 * wildcard hit, and the chosen rule decides how many leading labels to drop.
 */
package com.quarilin.ads.embedded.okhttp3.internal.publicsuffix

import java.io.IOException
import java.io.InterruptedIOException
import java.net.IDN
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean

import okhttp3.internal.platform.Platform
import okio.buffer
import okio.gzip
import okio.source
import yads.SuffixListSearch

class PublicSuffixDatabase {

    /**
     * Returns [domain] reduced to its registrable part, or `null` if [domain] is itself a public suffix.
     */
    fun a(domain: String): String? {
        // A trailing dot, as in "example.com.", gives an empty last label, which is dropped so
        // that it is not counted.
        val unicodeLabels = IDN.toUnicode(domain).split('.')
        val domainLabels: List<String> =
            if (unicodeLabels.last() == "") unicodeLabels.dropLast(1) else unicodeLabels

        // Read the list from the resource on first use; other callers wait until it has been loaded.
        if (!a.get() && a.compareAndSet(false, true)) {
            var loadInterrupted = false
            try {
                while (true) {
                    try {
                        a()
                        break
                    } catch (e: InterruptedIOException) {
                        Thread.interrupted() // Temporarily clear the interrupted state.
                        loadInterrupted = true
                    } catch (e: IOException) {
                        Platform.get().log("Failed to read public suffix list", Platform.WARN, e)
                        break
                    }
                }
            } finally {
                if (loadInterrupted) Thread.currentThread().interrupt()
                b.countDown() // once the reading has ended, after any retry
            }
        } else {
            try {
                b.await()
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
            }
        }

        // If the resource was missing or reading failed, the field stays unset and this call
        // throws, as does every later one, because the flag is never reset.
        if (!this::publicSuffixListBytes.isInitialized) {
            throw IllegalStateException("Unable to load publicsuffixes.gz resource from the classpath.")
        }

        val domainLabelBytes = domainLabels.map { it.toByteArray() }.toTypedArray()

        // Look for an exact match.
        var exactMatch: String? = null
        for (i in domainLabelBytes.indices) {
            exactMatch = SuffixListSearch.findRule(publicSuffixListBytes, domainLabelBytes, i)
            if (exactMatch != null) {
                break
            }
        }

        // Look for a match against a wildcard rule.
        var wildcardMatch: String? = null
        if (domainLabelBytes.size > 1) {
            val labelsWithWildcard = domainLabelBytes.clone()
            // The last label is never replaced, and positions already replaced stay as the
            // wildcard on later iterations.
            for (labelIndex in 0 until labelsWithWildcard.size - 1) {
                labelsWithWildcard[labelIndex] = e
                wildcardMatch = SuffixListSearch.findRule(publicSuffixListBytes, labelsWithWildcard, labelIndex)
                if (wildcardMatch != null) {
                    break
                }
            }
        }

        // Exception rules are only looked up when a wildcard rule matched.
        var exception: String? = null
        if (wildcardMatch != null) {
            for (labelIndex in 0 until domainLabelBytes.size - 1) {
                exception = SuffixListSearch.findRule(publicSuffixExceptionListBytes, domainLabelBytes, labelIndex)
                if (exception != null) {
                    break
                }
            }
        }

        val rootWithoutRegistry: List<String> = when {
            exception != null -> "!$exception".split('.')
            // With no rule matched, the one-label wildcard rule applies: "localhost" returns null,
            // and "foo.bar" drops nothing and returns "foo.bar".
            exactMatch == null && wildcardMatch == null -> f
            else -> {
                val exactRule = exactMatch?.split('.') ?: emptyList()
                val wildcardRule = wildcardMatch?.split('.') ?: emptyList()
                if (exactRule.size > wildcardRule.size) exactRule else wildcardRule
            }
        }
        if (domainLabels.size == rootWithoutRegistry.size && rootWithoutRegistry[0][0] != '!') {
            return null
        }
        val sizeDifference = if (rootWithoutRegistry[0][0] == '!') {
            // Exception rules exclude themselves as TLD
            domainLabels.size - rootWithoutRegistry.size
        } else {
            // Non-exception rules keep one more label than the rule itself
            val rootRegistry = rootWithoutRegistry + "root"
            domainLabels.size - rootRegistry.size
        }
        // Labels are dropped from the domain as it was passed in, not from its Unicode form.
        val inputLabels = domain.split('.')
        val domainWithoutRegistry = (if (inputLabels.last() == "") inputLabels.dropLast(1) else inputLabels)
            .asSequence()
            .drop(sizeDifference)
            .joinToString(".")
        return domainWithoutRegistry
    }

    /**
     * Reads the public suffix list and its exception list from the bundled resource.
     */
    @kotlin.jvm.Throws(IOException::class)
    fun a() {
        // A missing resource returns without setting the fields, and the lookup then reports this
        // as an IllegalStateException.
        val publicSuffixListInputStream =
            PublicSuffixDatabase::class.java.getResourceAsStream("publicsuffixes.gz")
                ?: return

        val bufferedSource = publicSuffixListInputStream.source().gzip().buffer()
        // The stream holds two sections, each a four-byte big-endian length followed by that many
        // bytes; require throws an EOFException if the data is shorter.
        val (x, y) = bufferedSource.use { source ->
            source.require(4L)
            val totalBytes = source.buffer.readInt().toLong()
            source.require(totalBytes)
            val x = source.buffer.readByteArray(totalBytes)
            source.require(4L)
            val totalExceptionBytes = source.buffer.readInt().toLong()
            source.require(totalExceptionBytes)
            val y = source.buffer.readByteArray(totalExceptionBytes)
            Pair(x, y)
        }
        // Publish the fields together.
        synchronized(this) {
            publicSuffixListBytes = x
            publicSuffixExceptionListBytes = y
        }
    }

    @JvmField
    val a: AtomicBoolean = AtomicBoolean(false)

    /**
     * Released once, when the load attempt ends, whether it succeeded or not.
     */
    @JvmField
    val b = CountDownLatch(1)

    lateinit var publicSuffixListBytes: ByteArray
    lateinit var publicSuffixExceptionListBytes: ByteArray

    companion object {
        // The wildcard label '*'.
        @JvmField
        val e: ByteArray = byteArrayOf(42)

        @JvmField
        val f: List<String> = listOf("*")

        @JvmField
        val g = PublicSuffixDatabase()
    }
}
