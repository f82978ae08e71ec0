#!/usr/bin/env bash
# Runs in the build's generate-sources phase (pom.xml). The AARs' classes (all but the test-only
# monitor, which surefire adds) and Glide's, moved onto androidx by build/Jetify.java, go into
# target/classes, where javac and the tests find them. aapt makes R for the app's package, for each
# other R package that the files import and for each AAR's package, and packs the resource APK that
# Robolectric loads (test_config.properties tells it where), with the app's assets.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
APP=001_com/src/main
mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools
# R packages that the project's files import besides the app's own.
pkgs=com.zaltatro.common:com.zaltatro.modulefm:com.zaltatro.moduleringtone:com.zaltatro.android:com.zaltatro.res
pkgs=$pkgs:com.zaltatro.modulemediatransfer:com.zaltatro.resources:com.zaltatro.resource:com.zaltatro.fm
pkgs=$pkgs:com.zaltatro.ringtone:com.zaltatro.app:com.qq.e
res=(-S "$APP/res")
mkdir -p $T/classes
for a in $T/aar/*.aar; do
  d=${a%.aar}
  if [ ! -d "$d" ]; then
    unzip -q -o "$a" -d "$d"
    [ "$(basename "$d")" = androidx.test.monitor ] || unzip -qq -o "$d/classes.jar" -d $T/classes
    # Debian's aapt reads an id only in its <item type="id"> form.
    find "$d" -path '*/res/values*/*.xml' -exec sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' {} +
  fi
done
if [ ! -f $T/aar/glide.jetified ]; then
  java -cp $T/aar/asm.jar:$T/aar/asm-commons.jar build/Jetify.java $T/aar/glide.jar $T/classes && touch $T/aar/glide.jetified
fi
for d in $T/aar/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs=$pkgs:$p
  [ -d "$d/res" ] && res+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$APP/AndroidManifest.xml" "${res[@]}" -A "$APP/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r --extra-packages "$pkgs" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/$APP/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.zaltatro.viper
PROPS
