#!/bin/sh
# Build step, run from the project folder after the AARs are copied into target/aar (the app's)
# and target/test-aar (the tests', whose classes.jar surefire puts on the class path): unpacks
# them, puts the app's AARs' classes beside the app's own, and packs the app's resources and
# assets with the support library's resources through Debian's aapt into target/resources.apk,
# writing R.java for the app and for each library whose R.txt is not empty.
set -e
cd target
for aar in aar/*.aar test-aar/*.aar; do
    [ -f "$aar" ] || continue
    mkdir -p "${aar%.aar}" && (cd "${aar%.aar}" && jar xf "../$(basename "$aar")")
done
res="" packages=""
mkdir -p classes
for dir in aar/*/; do
    [ -f "${dir}classes.jar" ] && (cd classes && jar xf "../${dir}classes.jar")
    [ -d "${dir}res" ] && res="$res -S ${dir}res"
    [ -s "${dir}R.txt" ] && packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${dir}AndroidManifest.xml")"
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    -M ../src/main/AndroidManifest.xml -S ../src/main/res $res -A assets -A ../src/main/assets \
    -J generated-sources/r --extra-packages "${packages#:}" -F resources.apk
