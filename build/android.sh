#!/usr/bin/env bash
# The Android build steps that Maven has no plugin for, run by the pom in generate-sources:
# unpacks the support AARs onto the class paths, makes R and the resource package with Debian's
# aapt from the app's and the AARs' res/, and writes Robolectric's test_config.properties.
set -euo pipefail
shopt -s nullglob
base=$1
t=$base/target
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1: folder of .aar files, $2: class folder their code goes into
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    d=$t/aar/$(basename "$aar" .aar)
    rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      unzip -q -o "$jar" -x 'META-INF/*' -d "$2"
    done
  done
}
unpack "$t/aars/main" "$t/classes"
unpack "$t/aars/test" "$t/test-classes"

# The app's res first: the first match wins.
res=(-S "$base/src/main/res")
for d in "$t"/aar/*/res; do res+=(-S "$d"); done
mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${res[@]}" -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout:android.support.v7.recyclerview

mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
PROPS
