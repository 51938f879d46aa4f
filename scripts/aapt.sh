#!/usr/bin/env bash
# Run by the build (generate-sources): unpacks each AAR that copy-dependencies put in target/aar,
# puts its classes into target/classes, then aapt makes R for the app and for each AAR package
# with resources, and the resource APK that test_config.properties hands to Robolectric.
set -e
t=target
framework_res=${1:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p $t/classes $t/generated-sources/r $t/test-classes/com/android/tools $t/assets
res=''
pkgs=''
for a in $t/aar/*.aar; do
    d=${a%.aar}
    rm -rf "$d"
    mkdir -p "$d"
    unzip -qo "$a" -d "$d"
    if [ -f "$d/classes.jar" ]; then
        unzip -qo "$d/classes.jar" -d $t/classes
    fi
    if [ -d "$d/res" ]; then
        res="$res -S $d/res"
    fi
    if [ -s "$d/R.txt" ]; then
        pkgs="$pkgs $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
    fi
done
pkgs=$(printf '%s\n' $pkgs | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml \
    -S src/main/res $res -I "$framework_res" --extra-packages "$pkgs" -F $t/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\n' \
    "$PWD/$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/assets" \
    > $t/test-classes/com/android/tools/test_config.properties
