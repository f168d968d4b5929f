#!/usr/bin/env bash
# Build step (generate-sources): unpacks the support AARs, makes the R classes with aapt and tells Robolectric
# where the packed resources and the manifest are.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/aar/unpacked
res=() pkgs=(com.lorvara.core com.evrabex.treader)
for dir in main test; do
  out=$t/classes; [ $dir = test ] && out=$t/test-classes
  for aar in $t/aar/$dir/*.aar; do
    name=$(basename "$aar" .aar); u=$t/aar/unpacked/$name
    [ $dir = test ] && [ -e $t/aar/main/$name.aar ] && continue
    if [ ! -d "$u" ]; then mkdir -p "$u" && unzip -qo "$aar" -d "$u"; fi
    [ -f "$u/classes.jar" ] && { unzip -qo "$u/classes.jar" -d $out || [ $? = 11 ]; }
    [ $dir = main ] || continue
    [ -d "$u/res" ] && res+=(-S "$u/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$u/AndroidManifest.xml" | head -n 1)")
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  $( [ -d src/main/assets ] && echo -A src/main/assets ) -I $fw -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$extra"
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.lorvara.reader
P
