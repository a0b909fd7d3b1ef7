#!/usr/bin/env python3
"""Android resource step of the Maven build (aapt v1 from Debian).

Unpacks the AARs that maven-dependency-plugin copied, puts their classes on the classpath,
mends what aapt v1 cannot read in the unpacked copies, runs aapt once over the app's res and
every library's res, writes the app's R.java, one R class per library package and the
test_config.properties that Robolectric reads.
Usage: android_res.py <project dir> <target dir>
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "com.example.tvapp"

base, target = sys.argv[1], sys.argv[2]
main_aars = os.path.join(target, "aars", "main")
all_aars = os.path.join(target, "aars", "all")
unpacked = os.path.join(target, "aar")
gen = os.path.join(target, "generated-sources", "r")
classes = os.path.join(target, "classes")
test_classes = os.path.join(target, "test-classes")


def unpack(aar, name, into_classes):
    dest = os.path.join(unpacked, name)
    if os.path.isdir(dest):
        shutil.rmtree(dest)
    with zipfile.ZipFile(aar) as z:
        z.extractall(dest)
    jars = [os.path.join(dest, "classes.jar")]
    libs = os.path.join(dest, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                for member in z.namelist():
                    if member.endswith(".class") or not member.endswith("/"):
                        z.extract(member, into_classes)
    return dest


def mend_res(res):
    """aapt v1 cannot read the aapt2 id shorthand nor the API 31 android:lStar attribute."""
    for root, _, files in os.walk(res):
        for f in files:
            if not f.endswith(".xml"):
                continue
            path = os.path.join(root, f)
            with open(path, encoding="utf-8") as fh:
                text = fh.read()
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            new = re.sub(r'<attr name="android:lStar"\s*/>', "", new)
            new = re.sub(r'\s*<item name="android:lStar">[^<]*</item>', "", new)
            new = re.sub(r'\s+android:lStar="[^"]*"', "", new)
            if new != text:
                with open(path, "w", encoding="utf-8") as fh:
                    fh.write(new)


def read_rtxt(path):
    entries = []
    with open(path, encoding="utf-8") as fh:
        for line in fh:
            parts = line.strip().split(" ", 3)
            if len(parts) == 4:
                entries.append(parts)
    return entries


def write_r(package, entries, values, final):
    by_type = {}
    for kind, rtype, name, value in entries:
        key = (rtype, name)
        if key in values:
            value = values[key][1]
        elif rtype == "styleable" and name.endswith("_android_lStar"):
            value = values.get((rtype, name[: -len("_android_lStar")] + "_lStar"), (None, "0"))[1]
        elif kind == "int[]":
            value = "{ }"
        else:
            continue
        by_type.setdefault(rtype, []).append((kind, name, value))
    out = os.path.join(gen, *package.split("."), "R.java")
    os.makedirs(os.path.dirname(out), exist_ok=True)
    mod = "public static final" if final else "public static"
    with open(out, "w", encoding="utf-8") as fh:
        fh.write(f"package {package};\n\npublic final class R {{\n")
        for rtype, items in sorted(by_type.items()):
            fh.write(f"    public static final class {rtype} {{\n")
            for kind, name, value in items:
                fh.write(f"        {mod} {kind} {name} = {value};\n")
            fh.write("    }\n")
        fh.write("}\n")


def manifest_package(path):
    with open(path, encoding="utf-8") as fh:
        m = re.search(r'package="([^"]+)"', fh.read())
    return m.group(1) if m else None


os.makedirs(unpacked, exist_ok=True)
os.makedirs(classes, exist_ok=True)
os.makedirs(test_classes, exist_ok=True)
main_names = sorted(os.listdir(main_aars)) if os.path.isdir(main_aars) else []
test_names = [n for n in sorted(os.listdir(all_aars)) if n not in main_names] if os.path.isdir(all_aars) else []
libraries = []
for name in main_names:
    libraries.append(unpack(os.path.join(main_aars, name), name[:-4], classes))
for name in test_names:
    unpack(os.path.join(all_aars, name), name[:-4], test_classes)

res_dirs = [os.path.join(base, "src", "main", "res")]
for lib in libraries:
    res = os.path.join(lib, "res")
    if os.path.isdir(res) and os.listdir(res):
        mend_res(res)
        res_dirs.append(res)

# aapt v1 resolves no forward @id reference: declare every @+id name up front.
ids = set()
for res in res_dirs:
    for root, _, files in os.walk(res):
        for f in files:
            if f.endswith(".xml"):
                with open(os.path.join(root, f), encoding="utf-8") as fh:
                    ids.update(re.findall(r'@\+id/([A-Za-z0-9_.]+)', fh.read()))
ids_res = os.path.join(target, "ids-res", "values")
os.makedirs(ids_res, exist_ok=True)
with open(os.path.join(ids_res, "ids.xml"), "w", encoding="utf-8") as fh:
    fh.write("<resources>\n")
    for i in sorted(ids):
        fh.write(f'    <item type="id" name="{i}"/>\n')
    fh.write("</resources>\n")

if os.path.isdir(gen):
    shutil.rmtree(gen)
os.makedirs(gen)
rtxt_dir = os.path.join(target, "rtxt")
os.makedirs(rtxt_dir, exist_ok=True)
manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
apk = os.path.join(target, "resources.ap_")
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
       "-M", manifest, "-I", FRAMEWORK, "-J", gen, "-F", apk,
       "--output-text-symbols", rtxt_dir]
for res in res_dirs:
    cmd += ["-S", res]
cmd += ["-S", os.path.dirname(ids_res)]
assets = os.path.join(base, "src", "main", "assets")
if os.path.isdir(assets):
    cmd += ["-A", assets]
subprocess.run(cmd, check=True)

merged = {(t, n): (k, v) for k, t, n, v in read_rtxt(os.path.join(rtxt_dir, "R.txt"))}
for lib in libraries:
    rtxt = os.path.join(lib, "R.txt")
    package = manifest_package(os.path.join(lib, "AndroidManifest.xml"))
    if package and package != APP_PACKAGE and os.path.exists(rtxt) and os.path.getsize(rtxt):
        write_r(package, read_rtxt(rtxt), merged, final=False)

config = os.path.join(test_classes, "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as fh:
    fh.write(f"android_merged_manifest={manifest}\n")
    fh.write(f"android_resource_apk={apk}\n")
    fh.write(f"android_custom_package={APP_PACKAGE}\n")
