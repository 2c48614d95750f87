#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, compiles the resources with Debian's aapt v1 into R classes
# and target/resources.ap_, and writes Robolectric's test_config.properties.
# Usage: build/android-resources.sh <target dir> <app package>
set -euo pipefail
target=$1
app=$2
aars=$target/aars
gen=$target/generated-sources/r
mkdir -p "$aars" "$gen" "$target/classes" "$target/test-classes/com/android/tools"

unpack() { # <aar folder> <classes folder>
  local f name
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    name=$(basename "$f" .aar)
    [ -d "$aars/$name" ] && continue
    unzip -qo "$f" -d "$aars/$name"
    for jar in "$aars/$name"/classes.jar "$aars/$name"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*' >/dev/null
    done
    [ -d "$aars/$name/res" ] || continue
    # aapt v1 can't read these forms of newer res/
    find "$aars/$name/res" -name '*.xml' -path '*values*' -exec sed -i -E \
      -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' \
      -e 's/(<attr) format="[^"]*" (name="android:[^"]*")/\1 \2/g' \
      -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
    find "$aars/$name/res" -name '*.xml' -path '*layout*' -exec sed -i -e 's/"@id\//"@+id\//g' {} +
  done
}
unpack "$target/aar-files" "$target/classes"
unpack "$target/test-aar-files" "$target/test-classes"

args=() pkgs=()
for d in "$aars"/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  [ -d "$d/res" ] && args+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
[ -d src/main/assets ] && args+=(-A src/main/assets)
rm -rf "$gen" && mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$gen" --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"

# Each library R points at the app's R instead of holding a copy of it.
appR=$gen/${app//.//}/R.java
sed -i 's/public static final class/public static class/' "$appR"
classes=$(sed -n 's/^    public static class \([a-z]*\) {/\1/p' "$appR")
for p in "${pkgs[@]}"; do
  [ "$p" = "$app" ] && continue
  {
    echo "package $p;"
    echo "public final class R {"
    for c in $classes; do echo "  public static class $c extends $app.R.$c {}"; done
    echo "}"
  } > "$gen/${p//.//}/R.java"
done

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=$app
PROPS
