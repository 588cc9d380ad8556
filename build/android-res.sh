#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied, puts their classes on the class path
# and runs aapt over the app's resources and theirs, making R for the app and for each AAR package.
set -e
T="$1"
mkdir -p "$T/tmp" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
RES=()
PKGS=()
for scope in main test; do
  for aar in "$T"/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    [ "$scope" = test ] && [ -e "$T/aar/main/$name.aar" ] && continue
    dir="$T/aar/unpacked/$name"
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
    fi
    dest="$T/classes"; [ "$scope" = test ] && dest="$T/test-classes"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$dest"
    done
    if [ "$scope" = main ]; then
      [ -d "$dir/res" ] && RES+=(-S "$dir/res")
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      [ -n "$pkg" ] && PKGS+=("$pkg")
    fi
  done
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${RES[@]}" --extra-packages "$EXTRA" "${ASSETS[@]}" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
