#!/usr/bin/env bash
# Build step that Maven runs (pom.xml): puts the classes of the AARs in target/aar on the class
# path, and has aapt make the R classes and the resource apk that Robolectric loads.
set -e
cd "$(dirname "$0")"
for aar in target/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -q "$aar" -d "$dir"
    unzip -q -o "$dir/classes.jar" -d target/classes
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -F target/app.ap_ \
    -M src/main/AndroidManifest.xml -S src/main/res \
    -S target/aar/recyclerview-1.0.0/res -S target/aar/glide-4.11.0/res \
    --extra-packages androidx.recyclerview:com.bumptech.glide \
    -I /usr/share/android-framework-res/framework-res.apk
