#!/usr/bin/env bash
# Unpacks the AARs Maven copied, puts their classes on the class path, and links the app's
# resources with theirs (aapt2), writing R classes and the resource apk. Run by the pom.
set -euo pipefail
: "${AAPT2:=aapt2}" "${FRAMEWORK_RES:?}" "${AARS_DIR:?}" "${WORK_DIR:?}" "${CLASSES_DIR:?}" "${TEST_CLASSES_DIR:?}"
: "${MANIFEST:?}" "${RES_DIR:?}" "${ASSETS_DIR:?}" "${GEN_DIR:?}" "${RES_APK:?}"
mkdir -p "$WORK_DIR/flat" "$CLASSES_DIR" "$TEST_CLASSES_DIR" "$GEN_DIR"
declare -A PKG_OF=()
unpack() { # $1 = aar, $2 = classes dir
  local aar=$1 dest=$2 name dir
  name=$(basename "$aar" .aar); dir="$WORK_DIR/$name"
  if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"; touch "$dir/.unpacked"
  fi
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$dest" -x 'META-INF/*'
  for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$dest" -x 'META-INF/*'; done
  rm -f "$dest/module-info.class"
  echo "$name"
}
for aar in "$AARS_DIR"/test/*.aar; do [ -f "$aar" ] && unpack "$aar" "$TEST_CLASSES_DIR" >/dev/null; done
LIBS=()
for aar in "$AARS_DIR"/compile/*.aar "$AARS_DIR"/runtime/*.aar; do
  [ -f "$aar" ] || continue
  name=$(unpack "$aar" "$CLASSES_DIR"); dir="$WORK_DIR/$name"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -f "$dir/classes.jar" ] && [ "$(unzip -p "$dir/classes.jar" | grep -caF "${pkg//.//}/R\$")" != 0 ]; then
    PKG_OF[$name]=$pkg
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    flat="$WORK_DIR/flat/$name.zip"
    [ -f "$flat" ] && [ "$flat" -nt "$aar" ] || "$AAPT2" compile --dir "$dir/res" -o "$flat"
    LIBS+=(-R "$flat")
  fi
done
stamp="$WORK_DIR/link.stamp"
if [ -f "$RES_APK" ] && [ -f "$stamp" ] && [ -z "$(find "$RES_DIR" "$ASSETS_DIR" "$MANIFEST" "$0" "$WORK_DIR/flat" ${WATCH_DIRS//:/ } -newer "$stamp" 2>/dev/null | head -1)" ]; then
  exit 0
fi
rm -rf "$GEN_DIR"; mkdir -p "$GEN_DIR"
"$AAPT2" compile --dir "$RES_DIR" -o "$WORK_DIR/flat-app.zip"
ASSETS=(); [ -d "$ASSETS_DIR" ] && ASSETS=(-A "$ASSETS_DIR")
"$AAPT2" link -I "$FRAMEWORK_RES" --manifest "$MANIFEST" "${ASSETS[@]}" --auto-add-overlay \
  "${LIBS[@]}" -R "$WORK_DIR/flat-app.zip" --java "$GEN_DIR" --extra-packages "$APP_EXTRA_PACKAGES" \
  --output-text-symbols "$WORK_DIR/R.txt" -o "$RES_APK"
# Each library that reads its own R gets one with just the symbols of its R.txt, ids from the link.
for name in "${!PKG_OF[@]}"; do
  pkg=${PKG_OF[$name]}; rtxt="$WORK_DIR/$name/R.txt"; [ -f "$rtxt" ] || continue
  out="$GEN_DIR/${pkg//.//}/R.java"; mkdir -p "$(dirname "$out")"
  awk -v pkg="$pkg" '
    FNR == NR { key = $2 " " $3; linked[key] = $0; next }
    { key = $2 " " $3; if (!(key in linked)) next
      split(linked[key], f, " "); val = ""; for (i = 4; i <= length(f); i++) val = val (i > 4 ? " " : "") f[i]
      types[$2] = types[$2] sprintf("    public static final %s %s = %s;\n", ($1 == "int[]" ? "int[]" : "int"), $3, val) }
    END { printf "package %s;\n\npublic final class R {\n", pkg
          for (t in types) printf "  public static final class %s {\n%s  }\n", t, types[t]; print "}" }
  ' "$WORK_DIR/R.txt" "$rtxt" > "$out"
done
touch "$stamp"
