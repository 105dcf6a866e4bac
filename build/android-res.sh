#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources (working directory: project root).
# 1. Unzips classes.jar (and libs/*.jar) of every AAR that maven-dependency-plugin copied:
#    main AARs (target/aar/main) into target/classes, test-only ones into target/test-classes.
# 2. Copies each main AAR's res/ and rewrites what Debian's aapt (v1) rejects.
# 3. Runs aapt: R.java for the app and every library package, and target/resources.ap_
#    (the resource apk Robolectric loads, see src/test/resources/com/android/tools/).
set -euo pipefail

APP_PACKAGE="${1:?usage: android-res.sh APP_PACKAGE}"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
AAPT=${AAPT:-/usr/bin/aapt}
[ -x "$AAPT" ] && [ -f "$FRAMEWORK" ] || {
  echo "android-res.sh: need $AAPT and $FRAMEWORK (apt-get install -y aapt android-framework-res)" >&2
  exit 1
}

rm -rf "$T/aar/x" "$T/aar/res" "$T/aar/ids" "$T/generated-sources/r"
mkdir -p "$T/aar/x" "$T/aar/res" "$T/aar/ids/values" "$T/generated-sources/r" \
         "$T/classes" "$T/test-classes" src/main/assets

# unjar JAR DIR: extract JAR into DIR (META-INF included: services files may matter).
unjar() { unzip -qo "$1" -d "$2"; }

packages=()
res_args=()
for aar in "$T"/aar/all/*.aar; do
  name=$(basename "$aar" .aar)
  x="$T/aar/x/$name"
  mkdir -p "$x"
  unzip -qo "$aar" -d "$x"
  if [ -f "$T/aar/main/$name.aar" ]; then dest="$T/classes"; else dest="$T/test-classes"; fi
  for jar in "$x"/classes.jar "$x"/libs/*.jar; do
    [ -f "$jar" ] && unjar "$jar" "$dest"
  done
  [ "$dest" = "$T/classes" ] || continue

  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
    cp -r "$x/res" "$T/aar/res/$name"
    res_args+=(-S "$T/aar/res/$name")
  fi
done

# aapt v1 rewrites of library res:
#  - <id name="x"/> (newer aapt2 shorthand) -> <item type="id" name="x"/>
#  - format="..." on <attr name="android:..."> inside declare-styleable
find "$T/aar/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
  s{<id(\s+name="[^"]*")\s*/>}{<item type="id"$1/>}g;
  s{<id(\s+name="[^"]*")\s*>\s*</id>}{<item type="id"$1/>}g;
  s{(<attr\s+name="android:[^"]*")\s+format="[^"]*"}{$1}g;
  s{(<attr\s+)format="[^"]*"\s+(name="android:[^"]*")}{$1$2}g;
'
#  - every @+id of the libraries declared up front (material uses @id/x before @+id/x)
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$T/aar/res" | sed 's/@+id\///' | sort -u |
    sed 's/.*/  <item type="id" name="&"\/>/'
  echo '</resources>'
} > "$T/aar/ids/values/ids.xml"
res_args+=(-S "$T/aar/ids")

app_res=()
[ -d src/main/res ] && app_res=(-S src/main/res)
extra=$(printf '%s\n' "${packages[@]}" | grep -vx "$APP_PACKAGE" | sort -u | paste -sd: -)

"$AAPT" package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  "${app_res[@]}" "${res_args[@]}" \
  -A src/main/assets \
  -I "$FRAMEWORK" \
  --extra-packages "$extra" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"
echo "android-res.sh: R for $APP_PACKAGE and $(echo "$extra" | tr : '\n' | wc -l) library packages; $T/resources.ap_"
