#!/usr/bin/env bash
# Links the app's resources with those of every unpacked AAR (target/aar/*) and writes R.java for the
# app and for each AAR package that has resources. Called by the pom in generate-sources.
# $1: the framework-res.apk to link against.
set -e
S=(); P=()
for d in target/aar/*/; do
  [ -d "$d/res" ] || continue
  # aapt v1 knows no <id> tag
  [ -f "$d/res/values/values.xml" ] && sed -i 's/<id name=/<item type="id" name=/g' "$d/res/values/values.xml"
  S+=(-S "$d/res")
  P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${P[*]}")
A=(); [ -d src/main/assets ] && A=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  "${A[@]}" -I "$1" -J target/generated-sources/r -F target/resources.ap_ --extra-packages "$extra"
