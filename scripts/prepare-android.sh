#!/usr/bin/env bash
# Brings the AARs that Maven copied to target/aar onto the class paths, and compiles the app's and
# the libraries' resources with Debian's aapt: R classes for the libraries, and the resource
# package that Robolectric reads. Maven runs it in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/aar/res $t/generated-sources/r
res=(-S src/main/res)
pkgs=()
for aar in $t/aar/all/*.aar; do
  name=$(basename "$aar" .aar)
  out=$t/test-classes
  [ -e "$t/aar/main/$name.aar" ] && out=$t/classes
  dir=$t/aar/x/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    # aapt v1 reads neither <id name=".."/> nor an attribute that API 29 lacks.
    if [ -d "$dir/res/values" ]; then
      sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
        -e '/<attr name="android:lStar"\s*\/>/d' "$dir"/res/values/*.xml
    fi
  fi
  if [ -s "$dir/R.txt" ]; then
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  -m -J $t/generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
# The app's own R.java is the hand-written one in src/main/java.
rm -f $t/generated-sources/r/is/talvinix/verktakanet/R.java
echo "android_resource_apk=$(pwd)/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
