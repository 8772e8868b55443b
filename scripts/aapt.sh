#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar into target/classes, and makes the R classes
# and the resource apk that Robolectric reads with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/res $T/generated-sources/r
mkdir -p $T/classes/com/android/tools $T/generated-sources/r $T/res/ids/values
res=() pkgs=he.chu.yang ids=()
for aar in $T/aar/*.aar; do
  d=$T/res/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qqo "$jar" -d $T/classes
  done
  [ -f "$d/R.txt" ] && ids+=($(awk '$2 == "id" { print $3 }' "$d/R.txt"))
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
done
rm -f $T/classes/META-INF/*.{SF,RSA,DSA,EC}
# What aapt1 rejects in these AARs: <id name=".."/> items, and format= on android: attrs.
find $T/res -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' {} +
{ echo '<resources>'; printf '<item type="id" name="%s"/>\n' $(printf '%s\n' "${ids[@]}" | sort -u); echo '</resources>'; } \
  > $T/res/ids/values/ids.xml
aapt package -f -m --auto-add-overlay --non-constant-id \
  -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${res[@]}" -S $T/res/ids \
  --extra-packages "$(echo "$pkgs" | tr : '\n' | sort -u | paste -sd:)" \
  -J $T/generated-sources/r -F $T/resources.ap_
# Each R.java is mostly comments; dropping them saves javac much time.
find $T/generated-sources/r -name R.java -exec perl -0pi -e 's#/\*.*?\*/##gs' {} +
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" \
  "$PWD/$T/resources.ap_" > $T/classes/com/android/tools/test_config.properties
