#!/usr/bin/env bash
# Run by Maven at generate-sources (see pom.xml). Makes what the two compilers and Robolectric read:
#  - target/sources: links to every source under src/main/java but those the pom leaves out ($1);
#  - target/classes: the classes of the AndroidX AARs (those of androidx.test go to target/test-classes);
#  - target/generated-sources/r: R for the app, for the packages that import it, and for each AAR;
#  - target/resources.ap_: the resource APK, named to Robolectric by test_config.properties;
#  - target/test-classes/livepicker.apk: the resources of the live wallpaper picker that tests play;
#  - target/test-classes/chess.apk, maps.apk: packages that the package installer starts to install.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
out=$base/target
left_out=" $(echo "${1:-}" | tr -s ' \n\t' ' ') "
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$out/sources" && mkdir -p "$out/sources"
(cd "$base/src/main/java" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||') |
while read -r f; do
  case "$left_out" in *" $f "*) continue ;; esac
  mkdir -p "$out/sources/$(dirname "$f")"
  ln -s "$base/src/main/java/$f" "$out/sources/$f"
done

# Classes of an earlier build could stand in for sources now left out: start from the AARs' alone.
rm -rf "$out/classes" "$out/test-classes"
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/aar-res"
res_args=() packages=()
for aar in "$out"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$out/aar-res/$name
  dest=$out/classes
  case "$name" in monitor-*|espresso-*) dest=$out/test-classes ;; esac
  [ -d "$dir" ] && [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$dest"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$dest"
    # This aapt knows <item type="id"> but not the newer <id> tag.
    [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's|<id name=|<item type="id" name=|g' {} +
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  [ -n "$pkg" ] && packages+=("$pkg")
done

extra="com.android.launcher3:com.oplus.uxicon.ui:com.coloros.common:color.support.v7.appcompat"
for p in "${packages[@]}"; do extra="$extra:$p"; done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
rm -rf "$out/generated-sources/r" && mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" --extra-packages "$extra" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"

# The resources of the live wallpaper picker that the tests stand in for.
aapt package -f -M "$base/src/test/livepicker/AndroidManifest.xml" -S "$base/src/test/livepicker/res" \
  -I "$framework" -F "$out/test-classes/livepicker.apk"
# The operator's layout package (COTA) that the tests install.
aapt package -f -M "$base/src/test/layout-package/AndroidManifest.xml" \
  -S "$base/src/test/layout-package/res" -I "$framework" -F "$out/test-classes/layout-package.apk"
# The packages of two apps that the package installer starts to install.
for app in chess maps; do
  aapt package -f --rename-manifest-package com.example.$app \
    -M "$base/src/test/installing-app/AndroidManifest.xml" -I "$framework" -F "$out/test-classes/$app.apk"
done

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.oppo.launcher
PROPS
