#!/usr/bin/env bash
# Unpacks the AARs Maven resolved, links the app's and the AARs' res with Debian's aapt (v1) against
# the API 29 framework-res.apk, writes R.java (app + each AAR package), target/aapt/resources.ap_ and
# com/android/tools/test_config.properties. Run by maven-antrun-plugin in generate-sources:
#   aapt.sh <basedir> <project.build.directory> <jar tool> <outputDirectory> <testOutputDirectory>
set -euo pipefail
BASE=$1
BUILD=$2
JAR=$3
CLASSES=$4
TEST_CLASSES=$5
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
GEN=$BUILD/generated-sources/aapt      # R.java files (a source root, added by build-helper)
OUT=$BUILD/aapt                        # resources.ap_
CFG=$BUILD/generated-test-resources/aapt/com/android/tools

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install -y android-framework-res" >&2; exit 1; }

pkg_of() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }
APP_PKG=$(pkg_of "$MANIFEST")

# AAR res is written for aapt2; rewrite three spellings aapt v1 rejects:
#   <id name="x"/> -> <item type="id" name="x"/>             ("Found tag id where item is expected")
#   <attr format=".." name="android:a"/> -> <attr name="android:a"/>  ("has already been defined")
#   outside values*/: ="@id/x" -> ="@+id/x" (forward reference; "No resource found that matches")
patch_values() {
  [ -d "$1/res" ] || return 0
  find "$1/res" -type f -name '*.xml' ! -path '*/values*/*' -exec sed -i -e 's#="@id/#="@+id/#g' {} +
  find "$1/res" -path '*/values*/*.xml' -type f -exec sed -i -E \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
}

# unpack_list <file written by dependency:build-classpath> <dest dir>: prints one unpacked dir per line,
# in Maven's dependency order (direct dependencies first). jni/ (native code) is left in the AAR.
unpack_list() {
  local list=$1 dest=$2 f d
  mkdir -p "$dest"
  [ -s "$list" ] || return 0
  IFS=':' read -r -a files < <(tr -d '\r\n' < "$list"; echo)
  for f in "${files[@]}"; do
    [ -n "$f" ] || continue
    d="$dest/$(basename "$f" .aar)"
    if [ ! -f "$d/.unpacked" ] || [ "$f" -nt "$d/.unpacked" ]; then
      rm -rf "$d"; mkdir -p "$d"
      (cd "$d" && "$JAR" xf "$f" AndroidManifest.xml R.txt classes.jar libs res assets)
      patch_values "$d"
      touch "$d/.unpacked"
    fi
    echo "$d"
  done
}

# AAR classes are unzipped into target/classes (by antrun, from every dir under target/aars):
# when the set of AARs changes, start those directories afresh
cat "$BUILD/aar-order.txt" "$BUILD/test-aar-order.txt" > "$BUILD/aar-order.new" 2>/dev/null || true
if ! cmp -s "$BUILD/aar-order.new" "$BUILD/aar-order.stamp"; then
  rm -rf "$BUILD/aars" "$BUILD/test-aars" "$CLASSES" "$TEST_CLASSES"
fi
mv "$BUILD/aar-order.new" "$BUILD/aar-order.stamp"

mapfile -t aars < <(unpack_list "$BUILD/aar-order.txt" "$BUILD/aars")
unpack_list "$BUILD/test-aar-order.txt" "$BUILD/test-aars" > /dev/null

res_args=()
asset_args=()
[ -d "$BASE/src/main/res" ] && res_args+=(-S "$BASE/src/main/res")   # the app's own res wins
[ -d "$BASE/src/main/assets" ] && asset_args+=(-A "$BASE/src/main/assets")
pkgs=()
for d in "${aars[@]}"; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  if [ -d "$d/assets" ] && [ -n "$(ls -A "$d/assets")" ]; then asset_args+=(-A "$d/assets"); fi
  if [ -s "$d/R.txt" ]; then                       # the library has, or sees, resources: it needs an R
    p=$(pkg_of "$d/AndroidManifest.xml")
    if [ -n "$p" ] && [ "$p" != "$APP_PKG" ]; then pkgs+=("$p"); fi
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -s -d: -)

rm -rf "$GEN" "$OUT"
mkdir -p "$GEN" "$OUT" "$CFG"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" "${res_args[@]}" "${asset_args[@]}" \
  -I "$FRAMEWORK" \
  -J "$GEN" ${extra:+--extra-packages "$extra"} \
  -F "$OUT/resources.ap_"

# Robolectric 4.18.1 (DefaultManifestFactory) reads these three keys; assets are read from the APK.
{
  echo "android_merged_manifest=$MANIFEST"
  echo "android_resource_apk=$OUT/resources.ap_"
  echo "android_custom_package=$APP_PKG"
} > "$CFG/test_config.properties"
echo "aapt: linked $(( ${#res_args[@]} / 2 )) res dirs; R for $APP_PKG and ${#pkgs[@]} library packages"
