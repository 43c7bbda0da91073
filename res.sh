#!/usr/bin/env bash
# Build step that Maven runs at generate-sources (pom.xml): unpacks each AAR among the
# dependencies, puts its classes on the class path, makes R and the resource APK with Debian's
# aapt and tells Robolectric where they are. Argument: the dependencies' files, ':'-separated.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf $t/aar
mkdir -p $t/aar $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=() pkgs=()
IFS=: read -ra deps <<< "$1"
for d in "${deps[@]}"; do
    [[ $d == *.aar ]] || continue
    a=$t/aar/$(basename "$d" .aar)
    unzip -qo "$d" -d "$a"
    [ -f "$a/classes.jar" ] && unzip -qo "$a/classes.jar" -d $t/classes
    [ -d "$a/res" ] && res+=(-S "$a/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$a/AndroidManifest.xml" | head -1)
    # androidx.cardview's R is the first commit's own class (src/main/java/androidx/cardview).
    if [ -s "$a/R.txt" ] && [ "$p" != androidx.cardview ]; then pkgs+=("$p"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
    -F $t/resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
    "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" \
    > $t/test-classes/com/android/tools/test_config.properties
