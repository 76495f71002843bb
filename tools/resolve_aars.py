#!/usr/bin/env python3
"""Makes the project's AAR dependencies usable by Maven; run it before `mvn`.

Android libraries ship as AARs, which Maven cannot put on a class path. Until
`mvn dependency:resolve` succeeds, this script edits the androidx POMs in the local repository
(drops <type>aar</type>, turns the strict ranges [v] and [v,v] into v), fetches the .aar of each
jar that Maven reports missing whose POM says <packaging>aar</packaging>, and writes the AAR's
classes.jar (with its libs/*.jar merged in) as that jar beside it.
"""
import os
import re
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
REPO = os.path.join(os.path.expanduser("~"), ".m2", "repository")
FETCH = os.path.join(ROOT, "target", "aar-fetch")
MISSING = re.compile(r"([\w.\-]+):([\w.\-]+):jar:([\w.\-]+)")


def mvn(*args):
    result = subprocess.run(["mvn", "-B", *args], cwd=ROOT, capture_output=True, text=True)
    return result.returncode, result.stdout + result.stderr


def artifact_path(group, artifact, version, ext):
    return os.path.join(REPO, *group.split("."), artifact, version, f"{artifact}-{version}.{ext}")


def fix_poms():
    changed = 0
    for folder, _, files in os.walk(os.path.join(REPO, "androidx")):
        for name in files:
            if not name.endswith(".pom"):
                continue
            path = os.path.join(folder, name)
            with open(path, encoding="utf-8") as f:
                text = f.read()
            fixed = re.sub(r"\s*<type>aar</type>", "", text)
            fixed = re.sub(r"<version>\[([^,\]]+)(?:,\s*\1)?\]</version>", r"<version>\1</version>", fixed)
            if fixed != text:
                with open(path, "w", encoding="utf-8") as f:
                    f.write(fixed)
                changed += 1
    return changed


def is_aar(group, artifact, version):
    pom = artifact_path(group, artifact, version, "pom")
    if not os.path.isfile(pom) or os.path.isfile(artifact_path(group, artifact, version, "jar")):
        return False
    with open(pom, encoding="utf-8") as f:
        return "<packaging>aar</packaging>" in f.read()


def fetch_aars(coordinates):
    deps = "".join(
        f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
        "<type>aar</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>"
        "</exclusion></exclusions></dependency>" for g, a, v in coordinates)
    os.makedirs(FETCH, exist_ok=True)
    with open(os.path.join(FETCH, "pom.xml"), "w", encoding="utf-8") as f:
        f.write('<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
                "<groupId>local</groupId><artifactId>aar-fetch</artifactId><version>1</version>"
                f"<packaging>pom</packaging><dependencies>{deps}</dependencies></project>")
    code, out = mvn("-f", os.path.join(FETCH, "pom.xml"), "dependency:resolve")
    if code:
        sys.exit(out)


def write_classes_jar(group, artifact, version):
    with zipfile.ZipFile(artifact_path(group, artifact, version, "aar")) as aar, \
            zipfile.ZipFile(artifact_path(group, artifact, version, "jar"), "w") as jar:
        seen = set()
        inner = [n for n in aar.namelist() if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar"))]
        for name in inner:
            with zipfile.ZipFile(aar.open(name)) as part:
                for entry in part.infolist():
                    if entry.filename not in seen:
                        seen.add(entry.filename)
                        jar.writestr(entry, part.read(entry))
        if not seen:
            jar.writestr("META-INF/MANIFEST.MF", "Manifest-Version: 1.0\n")


def main():
    for _ in range(10):
        code, out = mvn("dependency:resolve")
        changed = fix_poms()
        missing = sorted({m for m in MISSING.findall(out) if is_aar(*m)})
        if missing:
            fetch_aars(missing)
            for coordinates in missing:
                write_classes_jar(*coordinates)
        elif code == 0 and not changed:
            return
        elif code and not changed:
            sys.exit(out)
    sys.exit("AAR dependencies still unresolved after 10 rounds")


if __name__ == "__main__":
    main()
