#!/usr/bin/env python3
"""Links the libraries' Android resources with Debian's aapt; Maven runs it in generate-sources.

Its argument is the test class path. Every jar on it that has an .aar beside it (see
resolve_aars.py) gives its res/ and its manifest's package. aapt writes the R classes of all those
packages to target/generated-sources/aapt and the linked resources to target/aapt/resources.ap_,
which Robolectric loads (src/test/resources/com/android/tools/test_config.properties).
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
OUT = os.path.join(ROOT, "target", "aapt")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def unpack(aar, folder):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name.startswith("res/") or name == "AndroidManifest.xml":
                z.extract(name, folder)
    with open(os.path.join(folder, "AndroidManifest.xml"), encoding="utf-8") as f:
        package = re.search(r'package="([^"]+)"', f.read()).group(1)
    res = os.path.join(folder, "res")
    return package, (res if os.path.isdir(res) else None)


def suit_old_aapt(res):
    """Android 10's aapt knows neither <id> tags in values nor the attribute android:lStar."""
    for folder, _, files in os.walk(res):
        for name in files:
            path = os.path.join(folder, name)
            if not (os.path.basename(folder).startswith("values") and name.endswith(".xml")):
                continue
            with open(path, encoding="utf-8") as f:
                text = f.read()
            fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', text)
            fixed = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", fixed)
            if fixed != text:
                with open(path, "w", encoding="utf-8") as f:
                    f.write(fixed)


def main():
    shutil.rmtree(OUT, ignore_errors=True)
    packages, resources = [], []
    for jar in sys.argv[1].split(os.pathsep):
        aar = jar[:-len(".jar")] + ".aar"
        if not (jar.endswith(".jar") and os.path.isfile(aar)):
            continue
        package, res = unpack(aar, os.path.join(OUT, "libs", os.path.basename(jar)[:-len(".jar")]))
        if package not in packages:
            packages.append(package)
        if res:
            suit_old_aapt(res)
            resources += ["-S", res]
    generated = os.path.join(ROOT, "target", "generated-sources", "aapt")
    os.makedirs(generated, exist_ok=True)
    subprocess.run(["aapt", "package", "-f", "-m", "--auto-add-overlay",
                    "-M", os.path.join(ROOT, "src", "main", "AndroidManifest.xml"), *resources,
                    "-I", FRAMEWORK, "--extra-packages", ":".join(packages),
                    "-J", generated, "-F", os.path.join(OUT, "resources.ap_")], check=True)


if __name__ == "__main__":
    main()
