#!/bin/bash
# Makes R.java for the app and the libraries, the resource package, and unpacks the libraries' classes.
# Argument: the build directory (default target).
set -e
cd "$(dirname "$0")"
t=$(realpath -m "${1:-target}")
mkdir -p $t/generated-sources/r $t/classes $t/test-classes/com/android/tools
libs=() pkgs=()
for a in $t/aars/*.aar; do d=$t/aar/$(basename $a .aar); mkdir -p $d; unzip -qo $a -d $d; done
# aapt reads ids only in the <item type="id"> form
sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' $t/aar/*/res/values/values.xml 2>/dev/null || true
for d in $t/aar/*/; do
  [ -f "$d/classes.jar" ] && (cd $t/classes && unzip -qo "$d/classes.jar")
  [ -d "$d/res" ] && libs+=(-S "$d/res")
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${libs[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.dorlario.rummy500
P
