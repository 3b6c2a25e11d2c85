#!/usr/bin/env python3
"""Writes publicsuffixes.gz, the file PublicSuffixDatabase (src/main/java/com/quarilin/ads/embedded/okhttp3/
internal/publicsuffix) reads beside its class, from the public suffix list (Debian's package `publicsuffix`).

Format after gunzip: a big-endian int32 N, then N bytes of rules; a big-endian int32 M, then M bytes of
exception rules (without their '!'). Each part is UTF-8, one rule a line, every line ending in '\\n',
sorted by unsigned bytes, no duplicates; wildcards stay literal ("*.ck").

Usage: tools/make_publicsuffixes.py [public_suffix_list.dat] [out.gz]
"""
import gzip, os, struct, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SRC = "/usr/share/publicsuffix/public_suffix_list.dat"
OUT = os.path.join(ROOT, "src", "main", "resources", "com", "quarilin", "ads", "embedded", "okhttp3",
                   "internal", "publicsuffix", "publicsuffixes.gz")


def main():
    src = sys.argv[1] if len(sys.argv) > 1 else SRC
    out = sys.argv[2] if len(sys.argv) > 2 else OUT
    rules, exceptions = set(), set()
    for line in open(src, encoding="utf-8"):
        rule = line.split()[0] if line.split() else ""
        if not rule or rule.startswith("//"):
            continue
        if rule.startswith("!"):
            exceptions.add(rule[1:].encode())
        else:
            rules.add(rule.encode())
    data = b""
    for part in (rules, exceptions):
        body = b"".join(r + b"\n" for r in sorted(part))
        data += struct.pack(">i", len(body)) + body
    os.makedirs(os.path.dirname(out), exist_ok=True)
    with open(out, "wb") as f:
        with gzip.GzipFile(filename="", mode="wb", fileobj=f, mtime=0) as z:
            z.write(data)
    print("%s: %d rules, %d exceptions" % (out, len(rules), len(exceptions)))


if __name__ == "__main__":
    main()
