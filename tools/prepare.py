#!/usr/bin/env python3
"""Maven's generate-sources step (pom.xml runs it): what Gradle's Android plugin would do.

1. Unpacks each AAR that Maven copied to target/aars/{main,test}: classes.jar and libs/*.jar into
   target/classes (test-only AARs into target/test-classes), res/ and the manifest's package name for aapt.
2. Copies src/main/java and stubs/firebase-analytics into target/app-sources, the folder kotlinc and javac
   compile.
3. Compiles src/main/res with every AAR's resources into one table with Debian's aapt, writes the AARs'
   R classes into target/app-sources and com/android/tools/test_config.properties for Robolectric.
"""
import os, re, shutil, subprocess, sys, zipfile

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
# The argument (pom.xml passes it): the build folder.
target = os.path.abspath(sys.argv[1]) if len(sys.argv) > 1 else os.path.join(root, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
# Packages whose R class the first commit holds itself: the committed file is compiled, not aapt's.
COMMITTED_R = {"life.komin.app", "androidx.viewpager"}


def unpack_aars(kind, classes, skip=()):
    folder = os.path.join(target, "aars", kind)
    out = []
    for name in sorted(os.listdir(folder)) if os.path.isdir(folder) else []:
        if not name.endswith(".aar") or name in skip:
            continue
        res = os.path.join(target, "aar-res", name[:-4])
        with zipfile.ZipFile(os.path.join(folder, name)) as aar:
            for entry in aar.namelist():
                if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                    with zipfile.ZipFile(aar.open(entry)) as jar:
                        for member in jar.namelist():
                            # The .kotlin_module files too: kotlinc needs them to see top-level functions.
                            if not member.endswith("/") and member != "META-INF/MANIFEST.MF":
                                jar.extract(member, classes)
            package = re.search(r'package="([^"]+)"', aar.read("AndroidManifest.xml").decode()).group(1)
            shutil.rmtree(res, ignore_errors=True)
            for entry in aar.namelist():
                if entry.startswith("res/") and not entry.endswith("/") and not re.match(r"res/[^/]*-v(3[1-9])(-|/)", entry):
                    aar.extract(entry, res)
        fix_res(os.path.join(res, "res"))
        out.append((package, os.path.join(res, "res"), name))
    return out


def fix_res(folder):
    """Three things that Android 10's aapt can't read in newer AARs."""
    for dirpath, _, files in os.walk(folder):
        for f in files:
            if not f.endswith(".xml"):
                continue
            path = os.path.join(dirpath, f)
            text = open(path, encoding="utf-8").read()
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            new = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", new)
            if new != text:
                open(path, "w", encoding="utf-8").write(new)


def copy_sources(dest):
    shutil.rmtree(dest, ignore_errors=True)
    for base in ("src/main/java", "stubs/firebase-analytics"):
        src = os.path.join(root, base)
        for dirpath, _, files in os.walk(src):
            for f in files:
                rel = os.path.relpath(os.path.join(dirpath, f), src)
                os.makedirs(os.path.join(dest, os.path.dirname(rel)), exist_ok=True)
                shutil.copy2(os.path.join(src, rel), os.path.join(dest, rel))


def main():
    sources = os.path.join(target, "app-sources")
    copy_sources(sources)
    classes = os.path.join(target, "classes")
    test_classes = os.path.join(target, "test-classes")
    main_aars = unpack_aars("main", classes)
    test_aars = unpack_aars("test", test_classes, skip={n for _, _, n in main_aars})
    libs = main_aars + test_aars
    gen = os.path.join(target, "aapt-gen")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(target, "resources.ap_")
    manifest = os.path.join(root, "src/main/AndroidManifest.xml")
    packages = sorted({p for p, _, _ in libs} - COMMITTED_R)
    cmd = ["aapt", "package", "-f", "-M", manifest, "-S", os.path.join(root, "src/main/res")]
    for _, res, _ in libs:
        if os.path.isdir(res):
            cmd += ["-S", res]
    cmd += ["--auto-add-overlay", "-I", FRAMEWORK, "-F", apk, "-m", "-J", gen, "--non-constant-id",
            "--extra-packages", ":".join(packages)]
    subprocess.run(cmd, check=True)
    for package in packages:
        rel = os.path.join(*package.split("."), "R.java")
        os.makedirs(os.path.dirname(os.path.join(sources, rel)), exist_ok=True)
        shutil.copy(os.path.join(gen, rel), os.path.join(sources, rel))
    config = os.path.join(test_classes, "com/android/tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write(f"android_merged_manifest={manifest}\nandroid_resource_apk={apk}\n"
                f"android_merged_assets={os.path.join(root, 'src/main/assets')}\n"
                "android_custom_package=life.komin.app\n")


if __name__ == "__main__":
    sys.exit(main())
