#!/usr/bin/env bash
# Build step run by Maven (pom.xml): unpacks every AAR that copy-dependencies placed in
# $1/main and $1/test, then lets aapt make com.fentaro.R, the AARs' R classes and resources.ap_.
# Usage: android-res.sh AAR_DIR GEN_DIR AP_FILE
set -euo pipefail
aars=$1 gen=$2 ap=$3
for a in "$aars"/main/*.aar "$aars"/test/*.aar; do
  d="$aars/x/$(basename "$a" .aar)"
  mkdir -p "$d"
  (cd "$d" && jar xf "$a")
done
res=() pkgs=()
for a in "$aars"/main/*.aar; do
  d="$aars/x/$(basename "$a" .aar)"
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # androidx.core.R is kept by hand in src/main/java, so aapt must not make a second one.
  if [ -s "$d/R.txt" ] && [ "$p" != androidx.core ]; then pkgs+=("$p"); fi
done
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" -A src/main/assets \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$gen" -F "$ap"
