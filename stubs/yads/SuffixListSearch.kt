// Stand-in for the Yandex Mobile Ads SDK internal yads.SuffixListSearch (rule lookup in the public suffix list), from its callers.
package yads

object SuffixListSearch {
    /**
     * Finds the line of [list] ('\n'-separated rules, sorted by unsigned bytes) that equals
     * labels[labelIndex..] joined with '.', by binary search; returns it, or null when there is none.
     */
    fun findRule(list: ByteArray, labels: Array<ByteArray>, labelIndex: Int): String? {
        var key = labels[labelIndex]
        for (i in labelIndex + 1 until labels.size) key = key + '.'.code.toByte() + labels[i]
        var low = 0
        var high = list.size
        while (low < high) {
            var start = (low + high) / 2
            while (start > 0 && list[start - 1] != '\n'.code.toByte()) start--
            var end = start
            while (list[end] != '\n'.code.toByte()) end++
            val c = compare(key, list, start, end)
            when {
                c < 0 -> high = start
                c > 0 -> low = end + 1
                else -> return String(list, start, end - start, Charsets.UTF_8)
            }
        }
        return null
    }

    private fun compare(key: ByteArray, list: ByteArray, start: Int, end: Int): Int {
        val n = minOf(key.size, end - start)
        for (i in 0 until n) {
            val d = (key[i].toInt() and 0xff) - (list[start + i].toInt() and 0xff)
            if (d != 0) return d
        }
        return key.size - (end - start)
    }
}
