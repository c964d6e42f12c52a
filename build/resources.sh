#!/usr/bin/env bash
# Android resources inside the Maven build (generate-sources), with Debian's aapt:
#  - R for com.velralin and for each library package, and the resource apk that Robolectric reads;
#  - the classes of every unpacked AAR on the compile (target/classes) and test (target/test-classes) class paths.
# Usage: build/resources.sh <target dir>
set -euo pipefail
target=$1
framework=/usr/share/android-framework-res/framework-res.apk
gen=$target/generated-sources/r
mkdir -p "$gen" "$target/classes" "$target/test-classes/com/android/tools"

# Maven copies the AARs; each is unpacked into a folder of its own.
for kind in aar aar-test; do
    for file in "$target/$kind-files"/*.aar; do
        [ -f "$file" ] || continue
        dir=$target/$kind/$(basename "$file" .aar)
        [ -d "$dir" ] || { mkdir -p "$dir" && unzip -qo "$file" -d "$dir"; }
    done
done

# This aapt rejects <id name="x"/> in library values: rewrite it in the unpacked copies.
for values in "$target"/aar/*/res/values*/*.xml; do
    sed -i -E 's#<id name="([^"]*)"( )?/>#<item type="id" name="\1"/>#g' "$values"
done

# android:lStar (API 31) is missing from Debian's framework-res (API 29): a tiny apk declares it.
lstar=$target/lstar
mkdir -p "$lstar/res/values"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$lstar/AndroidManifest.xml"
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' \
    > "$lstar/res/values/values.xml"
aapt package -f -x -M "$lstar/AndroidManifest.xml" -S "$lstar/res" -F "$lstar/lstar.apk"

# Each library with resources gets its R, except the two whose R classes are sources of this project.
res_args=()
packages=()
for lib in "$target"/aar/*/; do
    [ -d "$lib/res" ] && res_args+=(-S "$lib/res")
    if [ -s "$lib/R.txt" ]; then
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -n 1)
        case "$package" in
            androidx.recyclerview|androidx.lifecycle.runtime) ;;
            *) packages+=("$package") ;;
        esac
    fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

# (aapt warns about every use of the lStar id beyond the framework's table; those lines are left out)
{ aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I "$framework" -I "$lstar/lstar.apk" -J "$gen" -F "$target/res.apk" --extra-packages "$extra" 2>&1 1>&3 \
    | { grep -v 'entryCount\|entry count inconsistent' || true; } >&2; } 3>&1

# AAR classes on the class paths.
for jar in "$target"/aar/*/classes.jar "$target"/aar/*/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
done
for jar in "$target"/aar-test/*/classes.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/test-classes"
done

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$target/res.apk
android_custom_package=com.velralin
EOF
