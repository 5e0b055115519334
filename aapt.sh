#!/bin/bash
# Usage: aapt.sh FRAMEWORK_RES_APK AAR_DIR BUILD_DIR JAR_TOOL   (run by maven-antrun-plugin)
# Unpacks each AAR, then packages the app's res + assets + every compile-scope AAR's res into
# BUILD_DIR/resources.ap_ and writes R.java for the app, the SDK and every AAR package.
set -euo pipefail
cd "$(dirname "$0")"
fw=$1 aars=$2 out=$3 jar=$4
for aar in "$aars"/*/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; mkdir -p "$d"
  (cd "$d" && "$jar" xf "$aar")
done
res=(-S src/main/res)
pkgs=(com.fendavan.sdk)
for aar in "$aars"/compile/*.aar "$aars"/runtime/*.aar; do
  [ -f "$aar" ] || continue
  d=${aar%.aar}
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
mkdir -p "$out/generated-sources/r" src/main/assets
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I "$fw" "${res[@]}" -A src/main/assets \
  -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$extra"
# the app keeps its own Manifest.java (its C2D_MESSAGE permission)
rm -f "$out/generated-sources/r/com/ixroto/vbdb1/Manifest.java"
