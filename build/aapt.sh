#!/usr/bin/env bash
# Puts the AARs' classes on the class path (target/classes) and builds the resource package
# target/mapyourtown.ap_ with the R classes of the app and of every AAR that has resources.
set -euo pipefail
cd "$(dirname "$0")/.."
aars=target/aars gen=target/generated-sources/r
mkdir -p target/classes "$gen"
res=() pkgs=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  [ -d "$dir" ] || unzip -qo "$aar" "classes.jar" "res/*" AndroidManifest.xml -d "$dir" >/dev/null 2>&1 || true
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d target/classes -x "META-INF/*" >/dev/null 2>&1 || true
  if [ -d "$dir/res" ] && [ -f "$dir/AndroidManifest.xml" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --auto-add-overlay --extra-packages "$extra" --non-constant-id \
  -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets \
  -F target/mapyourtown.ap_
