#!/usr/bin/env bash
# Build step before javac: puts each AAR's classes on the class path, makes R with Debian's aapt
# over the app's res and the AARs' res, builds the native engine stand-in (stubs/native) and writes
# Robolectric's binary-resource config. Called by the pom with the build directory.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
out=$1
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r" "$out/native"
rm -rf "$out/aar-x"
mkdir -p "$out/aar-x"
res_args=()
packages=()
for aar in "$out"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$out/aar-x/$name"
  unzip -q -o "$aar" -d "$dir"
  case "$name" in
    androidx.test.*) dest="$out/test-classes" ;;
    *) dest="$out/classes" ;;
  esac
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$dest"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  case "$name" in androidx.test.*) continue ;; esac
  [ -n "$pkg" ] && packages+=("$pkg")
  # androidx core and support-compat declare the same attrs in other formats: androidx's res only.
  case "$name" in com.android.support.*) continue ;; esac
  if [ -d "$dir/res" ]; then
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
    res_args+=(-S "$dir/res")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
  ${extra:+--extra-packages "$extra"} -I "$framework" \
  -J "$out/generated-sources/r" -F "$out/resources.apk"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.apk
PROPS
java_home=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
gcc -shared -fPIC -O1 -I"$java_home/include" -I"$java_home/include/linux" \
  -o "$out/native/libmortargame.so" "$root/stubs/native/mortargame.c"
