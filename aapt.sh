#!/bin/bash
# usage: aapt.sh <target-dir> <framework-res.apk>; cwd = project basedir (exec-maven-plugin default)
# unzips target/aars/*.aar, copies their classes into target/classes, runs aapt v1 -> R.java (app + libs) + resources.ap_
set -euo pipefail
T=$1; FW=$2
mkdir -p "$T/classes" "$T/generated-sources/r"
S=(); P=()
for a in "$T"/aars/*.aar; do
  d=${a%.aar}
  if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then
    rm -rf "$d"; unzip -qo "$a" -d "$d"
    # API 30+ qualified dirs reference framework resources absent from API 29 framework-res (values-v31: @android:color/system_neutral1_1000)
    [ -d "$d/res" ] && find "$d/res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])' -exec rm -rf {} +
    # aapt2-isms that aapt v1 rejects: <id name=".."/> ("Found tag id where item is expected") and
    # format= on android: attrs inside declare-styleable ('Attribute "android:alpha" has already been defined')
    # and android:lStar (API 31, unknown to the API 29 framework) in core's ColorStateListItem: renamed to a plain attr of the
    # same R field name, unset as on API < 31
    [ -d "$d/res" ] && find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
      -e 's#<attr name="android:lStar"/>#<attr format="float" name="android_lStar"/>#g' \
      -e 's#<dimen name="([^"]*)">([-0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
    # forward @id/ refs inside one layout (material_clock_period_toggle.xml: "No resource found ... '@id/material_clock_period_am_button'")
    [ -d "$d/res" ] && find "$d/res" -name '*.xml' -not -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes" -x 'META-INF/*' 2>/dev/null; done
  fi
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then S+=(-S "$d/res"); P+=("$pkg"); fi
done
A=(); [ -d src/main/assets ] && A=(-A src/main/assets)
EXTRA=$(IFS=:; echo "${P[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" "${A[@]}" \
  -I "$FW" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  ${EXTRA:+--extra-packages "$EXTRA"}
