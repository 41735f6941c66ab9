#!/usr/bin/env bash
# Run by Maven (antrun, generate-sources) in target/: unpacks the support library AARs that
# copy-dependencies put in aars/, puts their classes into the main output folder, runs aapt over
# the app's res and theirs to write R classes and the resource apk, and tells Robolectric where
# the app's manifest and resources are.
# Arguments: the project folder and the framework-res.apk that aapt links against.
set -e
base=$1
rm -rf aar r && mkdir -p aar r classes test-classes/com/android/tools
res='' pkgs=''
for f in aars/*.aar; do
  n=aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$n"
  if [ -f "$n/classes.jar" ]; then unzip -qo "$n/classes.jar" -d classes -x 'META-INF/*'; fi
  case $f in aars/com.android.support.*)
    if [ -d "$n/res" ]; then res="$res -S $n/res"; fi
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$n/AndroidManifest.xml")";;
  esac
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$2" \
  -S "$base/src/main/res" $res --extra-packages "${pkgs#:}" -J r -F resources.ap_
printf '%s\n' "android_merged_manifest=$base/src/main/AndroidManifest.xml" \
  "android_merged_assets=$PWD/assets" "android_resource_apk=$PWD/resources.ap_" \
  android_custom_package=com.brivelio.powy > test-classes/com/android/tools/test_config.properties
