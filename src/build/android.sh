#!/usr/bin/env bash
# Run by the build (antrun, generate-sources): unpacks the AndroidX AARs copied by
# maven-dependency-plugin, merges their classes, packages the resources with Debian's aapt and
# writes Robolectric's test_config.properties. Usage: android.sh <project dir>
set -euo pipefail
base=$1
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$target/aar/unpacked" "$target/aar/classes-main" "$target/aar/classes-test" "$target/aapt" "$target/generated-sources/aapt"
mkdir -p "$target/aar/unpacked" "$target/aapt" "$target/generated-sources/aapt"
res_args=()
packages=()
for scope in main test; do
  classes=$target/aar/classes-$scope
  mkdir -p "$classes"
  for aar in "$target/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$target/aar/unpacked/$name
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -e "$jar" ] || continue
      unzip -qo "$jar" -d "$classes"
      # Same-named kotlin_module files collide; give each AAR's its own name.
      for module in "$classes"/META-INF/*.kotlin_module; do
        [ -e "$module" ] || continue
        case $(basename "$module") in aar-*) ;; *) mv "$module" "$classes/META-INF/aar-$name-$(basename "$module")" ;; esac
      done
    done
    package=$({ grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" || true; } | head -1 | cut -d'"' -f2)
    [ -n "$package" ] && packages+=("$package")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      # aapt v1 on API 29 knows no android:lStar and wants ids as items.
      find "$dir/res" -name '*.xml' -exec sed -i -e '/android:lStar/d' \
        -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
      res_args+=(-S "$dir/res")
    fi
  done
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${res_args[@]}" -I "$framework" -J "$target/generated-sources/aapt" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/aapt/resources.ap_"
# The app's R.java is the committed one; aapt's copy must agree with every id it pins.
generated=$target/generated-sources/aapt/cn/calvafen/baipu/R.java
mv "$generated" "$target/aapt/R.java.generated"
rmdir "$(dirname "$generated")" 2>/dev/null || true
while read -r entry; do
  grep -q "$entry;" "$target/aapt/R.java.generated" || { echo "R.java disagrees with aapt: $entry" >&2; exit 1; }
done < <({ grep -o '[A-Za-z_]*=0x7f[0-9a-f]*' "$base/src/main/java/cn/calvafen/baipu/R.java" || true; })
mkdir -p "$target/aapt/com/android/tools"
echo "android_resource_apk=$target/aapt/resources.ap_" > "$target/aapt/com/android/tools/test_config.properties"
