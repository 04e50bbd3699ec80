#!/bin/bash
# Compiles res/ with the unpacked AARs' resources into target/resources.ap_ and R.java, and puts the AARs' classes into target/classes.
set -euo pipefail
t=target
mkdir -p $t/generated-sources/r $t/classes $t/test-classes/com/android/tools
args=() pkgs=()
for a in $t/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  [ -d "$d/res" ] && args+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ -d "$d/res" ] && pkgs+=("$p")
  [ -f "$d/classes.jar" ] && { unzip -qo "$d/classes.jar" -x "META-INF/*" -d $t/classes; unzip -qo "$d/classes.jar" "META-INF/*.kotlin_module" -d $t/classes; } 2>/dev/null || true
done
extra=$(IFS=:; echo "${pkgs[*]}")
# Compile-time copy of Context/ContextWrapper without the hidden getUser() (removed again after compile).
python3 build/strip_getuser.py "$1/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar" $t/classes
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ ${extra:+--extra-packages $extra}
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.application.xeropan
P
