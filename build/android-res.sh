#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the support library AARs that the dependency plugin
# copied to target/aar, builds the ayahinfo database asset from src/main/sql, and makes R and
# target/resources.ap_ (manifest, resources, assets) with Debian's aapt.
set -euo pipefail
t=target
rm -rf "$t/aar-x" "$t/assets" "$t/test-aar-classes" "$t/generated-sources/r"
mkdir -p "$t/classes" "$t/test-aar-classes" "$t/assets" "$t/generated-sources/r"
res=()
pkgs=()
for aar in "$t"/aar/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  dir="$t/aar-x/$scope/$(basename "$aar" .aar)"
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  out="$t/classes"
  [ "$scope" = test ] && out="$t/test-aar-classes"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  if [ "$scope" != test ]; then
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
cp -r src/main/assets/. "$t/assets/"
sqlite3 "$t/assets/ayahinfo" < src/main/sql/ayahinfo.sql
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A "$t/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
