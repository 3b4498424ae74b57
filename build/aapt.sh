#!/usr/bin/env bash
# Puts the AARs that Maven copied on the class paths and runs Debian's aapt over the app's and their
# resources: the app's R (as mc.boxi.yz and as each AAR's package) and the resource apk Robolectric loads.
set -euo pipefail
aars=$1 tests=$2 rdir=$3 classes=$4 testclasses=$5 framework=$6
mkdir -p "$rdir" "$classes" "$testclasses"
res=() pkgs=()
unpack() { # aar, where its classes go
    local dir=${1%.aar}
    [ -d "$dir" ] || unzip -q -o "$1" -d "$dir"
    [ ! -f "$dir/classes.jar" ] || unzip -q -o "$dir/classes.jar" -d "$2" -x 'META-INF/*'
}
for aar in "$aars"/com.android.support.design.aar $(ls "$aars"/*.aar | grep -v '/com.android.support.design.aar$'); do
    unpack "$aar" "$classes"
    dir=${aar%.aar}
    [ -z "$(ls -A "$dir/res" 2>/dev/null)" ] || res+=(-S "$dir/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
for aar in "$tests"/*.aar; do
    [ -f "$aars/$(basename "$aar")" ] || unpack "$aar" "$testclasses"
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I "$framework" -J "$rdir" --custom-package mc.boxi.yz --extra-packages "$extra" \
    -F target/resources.ap_
