#!/usr/bin/env bash
# Puts the AARs' classes on the class path and links the resources with Debian's aapt:
# R for com.yc.gloryfit (and each library package) plus the resource package Robolectric reads.
set -euo pipefail
out=$1
cd "$(dirname "$0")/.."
mkdir -p "$out/aar-x" "$out/classes" "$out/generated-sources/r"
res=(); pkgs=()
for a in "$out"/aar/*.aar; do
  d="$out/aar-x/$(basename "$a" .aar)"
  if [ ! -d "$d" ]; then
    unzip -qo "$a" -d "$d"
    # aapt v1 refuses the short <id/> form, and Debian's framework has no android:lStar (API 31).
    find "$d" -path '*/res/values*/*.xml' -exec sed -i -E -e '/android:lStar/d' -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
  fi
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay --custom-package com.yc.gloryfit -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
