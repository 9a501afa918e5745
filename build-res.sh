#!/usr/bin/env bash
# Run by Maven (pom.xml, generate-sources) after the AARs are copied to target/aars. Puts the classes of
# each AAR on the class path (androidx.test's on the test class path only) and runs Debian's aapt on the
# app's resources and those of the AARs: R for the app and the support library packages, and the resource
# apk that Robolectric loads (target/resources.ap_).
set -euo pipefail
t=target
res=(-S src/main/res)
for aar in $(find $t/aars -name '*.aar' | sort); do
    d=${aar%.aar}
    rm -rf "$d"
    mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    out=$t/classes
    if [[ $aar == $t/aars/androidx/* ]]; then out=$t/test-classes; fi
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d $out; fi
    done
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
done
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -A src/main/assets \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout:android.support.mediacompat \
    -J $t/generated-sources/r -F $t/resources.ap_
