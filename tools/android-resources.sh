#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied
# into target/aar (classes into target/classes, test-only ones into target/test-classes), compiles
# src/main/res with the AARs' resources through Debian's aapt into target/resources.ap_ and the R
# classes, and writes the test config that tells Robolectric where those resources are.
set -euo pipefail
target=$(cd "$1" && pwd)
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
out="$target/aar/unpacked"
rdir="$target/generated-sources/r"
mkdir -p "$out" "$target/classes" "$target/test-classes" "$rdir"

unpack() { # aar file, classes dir
    local name dir
    name=$(basename "$1" .aar)
    dir="$out/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -qo "$1" -d "$dir"
        # aapt1 does not know the aapt2-only <id name="x"/> form
        [ -f "$dir/res/values/values.xml" ] && sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' "$dir/res/values/values.xml"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    return 0
}

res_args=(-S "$base/src/main/res")
packages="tv.brid.network"
for aar in "$target"/aar/main/*.aar; do
    unpack "$aar" "$target/classes"
    dir="$out/$(basename "$aar" .aar)"
    if [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
        res_args+=(-S "$dir/res")
        pkg=$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        [ -n "$pkg" ] && packages="$packages:$pkg"
    fi
done
for aar in "$target"/aar/test/*.aar; do
    [ -f "$target/aar/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -I "$framework" "${res_args[@]}" \
    -J "$rdir" --extra-packages "$packages" -F "$target/resources.ap_" || [ -n "${AAPT_SOFT:-}" ]

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=tv.brid.sdk
PROPS
