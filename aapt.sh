#!/usr/bin/env bash
# Build step run by maven-antrun-plugin in target/aar: unpacks the AARs that maven-dependency-plugin
# copied, links the app's and the AARs' resources with Debian's aapt (which also writes R), and puts
# the AARs' classes on the main and test class paths.
# $1 project dir, $2 target dir, $3 framework-res.apk
set -e
shopt -s nullglob
for a in main/*.aar test/*.aar; do rm -rf "${a%.aar}"; unzip -qo "$a" -d "${a%.aar}"; done
res=(); pkgs=()
for d in main/*/; do
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res")
  fi
done
mkdir -p "$2/generated-sources/r" "$2/classes" "$2/test-classes"
aapt package -f -m --auto-add-overlay -M "$1/src/main/AndroidManifest.xml" -S "$1/src/main/res" "${res[@]}" \
  -I "$3" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$2/generated-sources/r" -F "$2/taxifare.apk"
for d in main/*/ test/*/; do
  out="$2/classes"; case "$d" in test/*) out="$2/test-classes";; esac
  for j in "$d"classes.jar "$d"libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d "$out"; done
done
true
