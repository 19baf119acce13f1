#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class path
# (target/classes) and makes R and target/resources.ap_ with Debian's aapt.
# Run by pom.xml from the project root; $1 is the framework-res.apk to link against.
set -euo pipefail
T=target
res=() pkgs=()
mkdir -p $T/classes $T/generated-sources/r
for aar in $T/aars/*.aar; do
    d=$T/aars/unpacked/$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then
        mkdir -p "$d" && unzip -qo "$aar" -d "$d"
        # aapt v1 does not know <id name="x"/>
        if [ -d "$d/res" ]; then
            grep -rlZ '<id ' "$d/res" | xargs -0r sed -i -E 's#<id ([^>]*)/>#<item type="id" \1/>#g' || true
        fi
    fi
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d $T/classes; fi
    done
    if [ -d "$d/res" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$1" \
    -S src/main/res "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J $T/generated-sources/r -F $T/resources.ap_
