#!/usr/bin/env python3
"""Prepares the Maven build of the Android app (run by tools/build.sh before mvn).

1. Installs the build extension tools/aar-handler (type "aar" -> classes.jar on the class path)
   into the local Maven repository.
2. Collects the dependency tree of pom.xml (without the extension), fetches every artifact, and
   saves each AAR's classes.jar beside it as A-V.jar (an empty jar when the AAR has none), so that
   the build finds AARs whether a POM names them with type aar or without a type.
3. Links the app's resources with the AARs' resources using Debian's aapt against
   framework-res.apk: target/aapt/app.apk for Robolectric, the libraries' R classes under
   target/generated-sources/aapt, and com/android/tools/test_config.properties for the tests.
"""
import hashlib, os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "ru.cymeno.phototime"


def mvn(pom, *goals):
    r = subprocess.run(["mvn", "-B", "-q", "-f", pom, *goals], capture_output=True, text=True)
    if r.returncode:
        sys.stdout.write(r.stdout[-6000:] + r.stderr[-3000:])
        sys.exit("prepare: mvn %s failed" % " ".join(goals))


def artifact_path(repo, g, a, v, ext):
    return os.path.join(repo, *g.split("."), a, v, "%s-%s.%s" % (a, v, ext))


def mark_local(path):
    """Records the file as installed locally, so that Maven does not look for it remotely."""
    tracking = os.path.join(os.path.dirname(path), "_remote.repositories")
    line = os.path.basename(path) + ">="
    old = open(tracking).read().splitlines() if os.path.exists(tracking) else []
    if line not in old:
        with open(tracking, "a") as f:
            f.write(line + "\n")


def install_extension(repo):
    base = os.path.join(repo, "ru", "cymeno", "build", "aar-handler", "1.0")
    jar = os.path.join(base, "aar-handler-1.0.jar")
    src = os.path.join(ROOT, "tools", "aar-handler", "META-INF", "plexus", "components.xml")
    os.makedirs(base, exist_ok=True)
    with zipfile.ZipFile(jar, "w") as z:
        z.write(src, "META-INF/plexus/components.xml")
    with open(os.path.join(base, "aar-handler-1.0.pom"), "w") as f:
        f.write('<project><modelVersion>4.0.0</modelVersion><groupId>ru.cymeno.build</groupId>'
                '<artifactId>aar-handler</artifactId><version>1.0</version></project>\n')
    mark_local(jar)
    mark_local(os.path.join(base, "aar-handler-1.0.pom"))


def write_pom(path, body):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w") as f:
        f.write(body)


def collect():
    pom = open(os.path.join(ROOT, "pom.xml")).read()
    pom = re.sub(r"<build>.*</build>", "", pom, flags=re.S)
    pom = pom.replace("<artifactId>phototime</artifactId>", "<artifactId>phototime-resolve</artifactId>", 1)
    resolve_pom = os.path.join(TARGET, "resolve", "pom.xml")
    write_pom(resolve_pom, pom)
    listing = os.path.join(TARGET, "resolve", "collected.txt")
    mvn(resolve_pom, "org.apache.maven.plugins:maven-dependency-plugin:3.8.1:collect", "-DoutputFile=" + listing)
    arts = set()
    for line in open(listing):
        parts = line.strip().split(":")
        if len(parts) >= 5:
            arts.add(tuple(parts[:4]))
    return arts


def packaging(repo, g, a, v):
    pom = artifact_path(repo, g, a, v, "pom")
    if not os.path.exists(pom):
        return "jar"
    m = re.search(r"<packaging>\s*([\w-]+)\s*</packaging>", open(pom, encoding="utf-8", errors="replace").read())
    return m.group(1) if m else "jar"


def fetch(repo, arts):
    """Downloads every artifact (AARs as .aar) and returns the set of (g, a, v) that are AARs."""
    aars, deps = set(), []
    for g, a, t, v in sorted(arts):
        kind = "aar" if t == "aar" or packaging(repo, g, a, v) == "aar" else t
        if kind == "aar":
            aars.add((g, a, v))
        deps.append('<dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version>'
                    '<type>%s</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>'
                    '</exclusion></exclusions></dependency>' % (g, a, v, kind))
    pom = os.path.join(TARGET, "fetch", "pom.xml")
    write_pom(pom, '<project><modelVersion>4.0.0</modelVersion><groupId>ru.cymeno</groupId>'
                   '<artifactId>phototime-fetch</artifactId><version>1</version><dependencies>%s'
                   '</dependencies></project>\n' % "".join(deps))
    mvn(pom, "org.apache.maven.plugins:maven-dependency-plugin:3.8.1:resolve")
    for g, a, v in aars:
        aar = artifact_path(repo, g, a, v, "aar")
        jar = artifact_path(repo, g, a, v, "jar")
        if not os.path.exists(jar):
            with zipfile.ZipFile(aar) as z:
                data = z.read("classes.jar") if "classes.jar" in z.namelist() else None
            if data is None:
                with zipfile.ZipFile(jar, "w") as out:
                    out.writestr("META-INF/MANIFEST.MF", "Manifest-Version: 1.0\n")
            else:
                with open(jar, "wb") as f:
                    f.write(data)
        mark_local(jar)
    return aars


def fix_values(text):
    # android:lStar is API 31, unknown to the API 29 framework-res; aapt v1 wants <item type="id">.
    text = re.sub(r'\s*<item name="android:lStar"[^>]*/>', "", text)
    text = re.sub(r'\s*<item name="android:lStar"[^>]*>[^<]*</item>', "", text)
    text = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", text)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    return text


def drop_nested_class(text, name):
    """Removes `public static final class <name> {...}` from an aapt R.java. Used where the project ships
    that class itself (src/main/java/androidx/recyclerview/R$styleable.java): its copy is the one that
    runs, and a second class of the same binary name would not compile."""
    start = text.index("    public static final class %s {" % name)
    end = re.compile(r"\n    };?\n").search(text, start).end()
    return text[:start] + text[end:]


def link_resources(repo, aars):
    work = os.path.join(TARGET, "aapt")
    shutil.rmtree(work, ignore_errors=True)
    libs, packages = [], []
    for g, a, v in sorted(aars):
        with zipfile.ZipFile(artifact_path(repo, g, a, v, "aar")) as z:
            names = z.namelist()
            rtxt = z.read("R.txt").decode() if "R.txt" in names else ""
            manifest = z.read("AndroidManifest.xml").decode() if "AndroidManifest.xml" in names else ""
            res = [n for n in names if n.startswith("res/") and not n.endswith("/")]
            if not rtxt.strip() and not res:
                continue
            pkg = re.search(r'package="([^"]+)"', manifest).group(1)
            if rtxt.strip():
                packages.append(pkg)
            if res:
                d = os.path.join(work, "lib", "%s-%s" % (g, a))
                for n in res:
                    z.extract(n, d)
                libs.append(os.path.join(d, "res"))
    for d in libs:
        for folder, _, files in os.walk(d):
            for fn in files:
                if fn.endswith(".xml") and os.path.basename(folder).startswith("values"):
                    p = os.path.join(folder, fn)
                    t = open(p, encoding="utf-8").read()
                    f = fix_values(t)
                    if f != t:
                        open(p, "w", encoding="utf-8").write(f)
    gen = os.path.join(work, "gen")
    os.makedirs(os.path.join(gen, *APP_PACKAGE.split(".")), exist_ok=True)
    apk = os.path.join(work, "app.apk")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(ROOT, "src", "main", "AndroidManifest.xml"),
           "-S", os.path.join(ROOT, "src", "main", "res")]
    for d in libs:
        cmd += ["-S", d]
    cmd += ["-I", FRAMEWORK, "-J", gen, "-F", apk, "--custom-package", APP_PACKAGE,
            "--extra-packages", ":".join(sorted(set(packages)))]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode:
        sys.stdout.write(r.stdout[-4000:] + r.stderr[-4000:])
        sys.exit("prepare: aapt failed")
    # The app's own R.java is the first commit's (src/main/java); only the libraries' R are compiled.
    out = os.path.join(TARGET, "generated-sources", "aapt")
    shutil.rmtree(out, ignore_errors=True)
    for pkg in sorted(set(packages)):
        src = os.path.join(gen, *pkg.split("."), "R.java")
        dst = os.path.join(out, *pkg.split("."), "R.java")
        os.makedirs(os.path.dirname(dst), exist_ok=True)
        text = open(src, encoding="utf-8").read()
        if os.path.exists(os.path.join(ROOT, "src", "main", "java", *pkg.split("."), "R$styleable.java")):
            text = drop_nested_class(text, "styleable")
        open(dst, "w", encoding="utf-8").write(text)
    props = os.path.join(TARGET, "generated-test-resources", "aapt", "com", "android", "tools")
    os.makedirs(props, exist_ok=True)
    with open(os.path.join(props, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n" % (
            os.path.join(ROOT, "src", "main", "AndroidManifest.xml"), apk, APP_PACKAGE))


def digest(*paths):
    h = hashlib.sha256()
    for base in paths:
        if os.path.isfile(base):
            h.update(open(base, "rb").read())
            continue
        for folder, dirs, files in sorted(os.walk(base)):
            dirs.sort()
            for fn in sorted(files):
                p = os.path.join(folder, fn)
                h.update(p.encode())
                h.update(open(p, "rb").read())
    return h.hexdigest()


def main():
    os.makedirs(TARGET, exist_ok=True)
    stamp = os.path.join(TARGET, "prepare.stamp")
    key = digest(os.path.join(ROOT, "pom.xml"), os.path.join(ROOT, "src", "main", "res"),
                 os.path.join(ROOT, "src", "main", "AndroidManifest.xml"), os.path.abspath(__file__))
    if os.path.exists(stamp) and open(stamp).read() == key:
        return
    repo = os.path.expanduser("~/.m2/repository")
    install_extension(repo)
    arts = collect()
    aars = fetch(repo, arts)
    link_resources(repo, aars)
    open(stamp, "w").write(key)


if __name__ == "__main__":
    main()
