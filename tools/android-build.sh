#!/usr/bin/env bash
# Android steps Maven has no plugin for, run by maven-antrun-plugin (see pom.xml).
#   main: unzip the copied runtime aars, put their classes into target/classes and run Debian's
#         aapt once over the app's and the libraries' resources, giving every R class and the
#         resource apk (target/resources.ap_) that Robolectric loads.
#   test: put the classes of the test-only aars (Robolectric's androidx.test) into target/test-classes.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target

unpack() { # $1 aar folder, $2 classes folder, $3 unzip folder
  mkdir -p "$2" "$3"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$3/$(basename "$aar" .aar)"
    rm -rf "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/*'
    done
  done
  return 0
}

if [ "${1:-main}" = test ]; then
  unpack "$target/test-aars" "$target/test-classes" "$target/test-aar"
  exit 0
fi

unpack "$target/aars" "$target/classes" "$target/aar"
res_args=() packages=""
for dir in "$target"/aar/*/; do
  if [ -d "$dir/res" ]; then
    # Debian's aapt (v1) reads neither <id name="x"/> nor the android:lStar attribute (API 31).
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g' \
      -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' \
      -e 's#android:lStar#android_lStar#g' {} +
    res_args+=(-S "$dir/res")
  fi
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$package" ] && packages="$packages$package:"
done

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" \
  --extra-packages "$packages" \
  -S src/main/res "${res_args[@]}"
