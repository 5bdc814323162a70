#!/bin/bash
# The Android part of the build, run by Maven (pom.xml) with the manifest merger's class path as $1:
# unpacks the AARs that Maven gathered in target/aars, puts their classes in target/classes,
# merges their manifests into the app's and links all resources with Debian's aapt, which
# writes target/resources.ap_ and the libraries' R classes (the app's R.java is committed).
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/generated-sources/r
libs=() res=() packages=()
for aar in $t/aars/*.aar; do
    d=$t/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d $t/classes; fi
    done
    libs+=("$d/AndroidManifest.xml")
    if [ -d "$d/res" ]; then
        # aapt 1 does not know the <id name="…"/> shorthand
        grep -rlZ '<id name=' "$d/res" | xargs -0r sed -i 's/<id name=/<item type="id" name=/g' || true
        res+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
    fi
done
java -cp "$1" com.android.manifmerger.Merger --main src/main/AndroidManifest.xml \
    --libs "$(IFS=:; echo "${libs[*]}")" --placeholder applicationId=com.velnezo.xy \
    --remove-tools-declarations --out $t/AndroidManifest.xml
aapt package -f --auto-add-overlay --non-constant-id -M $t/AndroidManifest.xml \
    -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    -F $t/resources.ap_ -m -J $t/generated-sources/r --extra-packages "$(IFS=:; echo "${packages[*]}")"
rm $t/generated-sources/r/com/velnezo/xy/R.java
