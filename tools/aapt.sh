#!/usr/bin/env bash
# Run by Maven before compiling (see pom.xml and ../shared/ANDROID-BUILD.md):
# 1. puts the classes of the AAR libraries (copied to target/aars) into target/classes, where
#    Maven's class path finds them;
# 2. has Debian's aapt make R and the resource APK (target/resources.ap_) that Robolectric loads,
#    from src/main/res plus the res/ of the Play Services AARs, whose R classes their code needs.
set -euo pipefail
cd "$(dirname "$0")/.."

FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
GENERATED=target/generated-sources/r
mkdir -p target/classes target/aar "$GENERATED"

for aar in target/aars/*.aar; do
    dir=target/aar/$(basename "$aar" .aar)
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d target/classes
    fi
done

aapt package -f -m --auto-add-overlay \
    -J "$GENERATED" \
    -M src/main/AndroidManifest.xml \
    -S src/main/res \
    -S target/aar/play-services-base-*/res \
    -S target/aar/play-services-basement-*/res \
    --extra-packages com.google.android.gms.base:com.google.android.gms.common \
    -A src/main/assets \
    -I "$FRAMEWORK" \
    -F target/resources.ap_
