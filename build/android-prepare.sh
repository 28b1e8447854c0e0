#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs and jars that maven-dependency-plugin
# copied into target/aar/{main,test}, makes R classes and the resource APK with Debian's aapt, and
# writes the config that Robolectric reads to find the manifest and resources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
stamp=$T/android/.stamp
inputs=$( (ls -l $T/aar/main $T/aar/test; find src/main/res src/main/AndroidManifest.xml -type f -exec md5sum {} + 2>/dev/null) | md5sum)
if [ -f "$stamp" ] && [ "$(cat "$stamp")" = "$inputs" ] && [ -d $T/classes/androidx ] && [ -f $T/classes/com/valdetro/app/R.class ]; then exit 0; fi
rm -rf $T/android && mkdir -p $T/android/res $T/android/gen $T/classes $T/test-classes
packages=()
resargs=()
unpack() { # $1 = archive, $2 = class output dir
  local f=$1 out=$2 name
  name=$(basename "$f"); name=${name%.*}
  case "$f" in
    *.jar) unzip -qo "$f" -x 'META-INF/*' -d "$out" ;;
    *.aar)
      local d=$T/android/res/$name
      mkdir -p "$d" && unzip -qo "$f" -d "$d"
      [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/MANIFEST.MF' -d "$out"
      for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d "$out"; done
      if [ "$out" = "$T/classes" ] && [ -d "$d/res" ]; then
        # aapt v1 is older than these AARs: rewrite <id name=".."/> and drop android:lStar.
        find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E \
          -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
          -e '/<attr name="android:lStar"[[:space:]]*\/>/d' {} +
        resargs+=(-S "$d/res")
      fi
      if [ "$out" = "$T/classes" ] && [ -f "$d/AndroidManifest.xml" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
      fi ;;
  esac
}
for f in $T/aar/main/*; do unpack "$f" $T/classes; done
for f in $T/aar/test/*; do unpack "$f" $T/test-classes; done
appres=()
[ -d src/main/res ] && appres=(-S src/main/res)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml "${appres[@]}" "${resargs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J $T/android/gen -F $T/android/resources.ap_
javac -nowarn -d $T/classes $(find $T/android/gen -name '*.java') 2>&1 | grep -v '^Note:' || true
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/android/resources.ap_
android_custom_package=com.valdetro.app
PROPS
echo "$inputs" > "$stamp"
