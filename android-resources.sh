#!/usr/bin/env bash
# Called by pom.xml (generate-sources). Maven puts no AAR on a class path and compiles no Android
# resources, so this does what the Android build would:
# - unpacks each AAR that maven-dependency-plugin copied to target/aar, its classes.jar and
#   libs/*.jar into target/classes;
# - compiles the app's res with Capacitor's and the AARs' res through Debian's aapt (v1) into
#   target/resources.ap_ (assets included), with R classes for the library packages;
# - writes com/android/tools/test_config.properties, where Robolectric finds the manifest and apk.
# Usage: android-resources.sh CAPACITOR_MAIN_DIR
set -euo pipefail
capacitor=$1
target=target
work=$target/aar-unpacked
gen=$target/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$work" "$gen" "$target/assets"
mkdir -p "$work" "$gen" "$target/classes" "$target/assets" "$target/test-classes/com/android/tools"

res=(-S src/main/res -S "$capacitor/res")
packages=com.getcapacitor.android
for aar in "$target"/aar/*.aar; do
  dir=$work/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
  done
  if [ -d "$dir/res" ]; then
    # aapt v1 reads neither aapt2's <id name=".."/> shorthand nor attributes newer than its
    # framework-res (API 29), such as android:lStar.
    find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar"[[:space:]]*/>##g' {} +
    res+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  fi
done

[ -d src/main/assets ] && cp -r src/main/assets/. "$target/assets/"
cp -r "$capacitor/assets/." "$target/assets/"

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res[@]}" -A "$target/assets" \
  -I "$framework" -J "$gen" --extra-packages "$packages" -F "$target/resources.ap_"

# The app keeps its own R (src/main/java/com/zenrobex/android/R.java, ids pinned by public.xml).
rm -f "$gen/com/zenrobex/android/R.java"
# androidx.core reads this index on SDK 31 and up; it stands for the lStar dropped above.
core_r=$gen/androidx/core/R.java
if [ -f "$core_r" ]; then
  sed -i -E 's#^( *)public static final int ColorStateListItem_lStar = ([0-9]+);#&\n\1public static final int ColorStateListItem_android_lStar = \2;#' "$core_r"
fi

root=$(pwd)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$target/resources.ap_
android_custom_package=com.zenrobex.android
EOF
