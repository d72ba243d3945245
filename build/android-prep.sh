#!/usr/bin/env bash
# Android pre-compile step. exec-maven-plugin runs it in generate-sources, after
# maven-dependency-plugin has copied every AAR (all scopes, transitive) to <build>/aar:
#   android-prep.sh <basedir> <build dir> <compile class path> [extra R packages, a:b:c]
# 1. copies src/main/java and stubs/android, less the files listed in build/excluded.txt,
#    into <build>/src-build (the compile source root: javac and kotlinc see nothing else)
# 2. unzips each AAR and its classes.jar (+ libs/*.jar) into <build>/classes
# 3. runs aapt (Debian's aapt1) once over src/main/res and every AAR's res/: R.java for the
#    manifest package, every AAR package and the extra packages, plus <build>/resources.ap_
# 4. writes <build>/test-classes/com/android/tools/test_config.properties for Robolectric
# 5. runs DBGenerator (greenDAO) into the generated-sources root; committed twins win
set -euo pipefail
BASE=$1 OUT=$2 CP=$3 APP_EXTRA=${4:-}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
JBIN=${JAVA_HOME:+$JAVA_HOME/bin/}
GEN=$OUT/generated-sources/android   # pom.xml registers this as a source root
SRC=$OUT/src-build                   # pom.xml's sourceDirectory
command -v aapt >/dev/null || { echo "android-prep: no aapt; apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "android-prep: no $FW; apt-get install android-framework-res" >&2; exit 1; }
rm -rf "$GEN" "$OUT/aar-x" "$SRC"
mkdir -p "$GEN" "$OUT/aar-x" "$OUT/classes" "$SRC"

# ---- 1. sources less the excluded ones -------------------------------------------------
for root in src/main/java stubs/android; do
  [ -d "$BASE/$root" ] || continue
  (cd "$BASE/$root" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##') |
  while IFS= read -r f; do
    if ! grep -qxF "$root/$f" "$BASE/build/excluded.txt"; then
      mkdir -p "$SRC/$(dirname "$f")"; cp "$BASE/$root/$f" "$SRC/$f"
    fi
  done
done

# ---- 2. AARs ---------------------------------------------------------------------------
RES=() PKGS=()
for aar in "$OUT"/aar/*.aar; do
  [ -e "$aar" ] || continue
  x="$OUT/aar-x/$(basename "$aar" .aar)"
  mkdir -p "$x"
  unzip -qo "$aar" -d "$x"
  for j in "$x/classes.jar" "$x"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$OUT/classes"; fi
  done
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
    # aapt2-only syntax that aapt1 rejects: <id name="x"/>, format= on an android: attr inside
    # declare-styleable, @id/x forward references in layouts
    find "$x/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    find "$x/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    RES+=(-S "$x/res")
  fi
  # a library whose R.txt is empty never refers to its R class
  if [ -s "$x/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
  fi
done
IFS=: read -ra APP_PKGS <<< "$APP_EXTRA"
PKGS+=("${APP_PKGS[@]}")
# an R.java committed under src/main/java wins: no second one for that package
EXTRA=()
for p in "${PKGS[@]}"; do
  if [ -f "$BASE/src/main/java/${p//.//}/R.java" ]; then
    echo "android-prep: keeping committed $p.R"
  else
    EXTRA+=("$p")
  fi
done

# ---- 3. aapt ---------------------------------------------------------------------------
APP_RES=() ASSETS=()
if [ -d "$BASE/src/main/res" ]; then APP_RES=(-S "$BASE/src/main/res"); fi
if [ -d "$BASE/src/main/assets" ]; then ASSETS=(-A "$BASE/src/main/assets"); fi
# the first -S wins over the later ones, so the app's own values override the libraries'
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FW" \
  "${APP_RES[@]}" "${RES[@]}" "${ASSETS[@]}" \
  -J "$GEN" --extra-packages "$(IFS=:; echo "${EXTRA[*]}")" \
  -F "$OUT/resources.ap_"

# ---- 4. Robolectric: binary resources from resources.ap_ -------------------------------
pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASE/src/main/AndroidManifest.xml" | head -1)
mkdir -p "$OUT/test-classes/com/android/tools"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<EOT
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$pkg
EOT
if [ -d "$BASE/src/main/assets" ]; then
  echo "android_merged_assets=$BASE/src/main/assets" >> "$OUT/test-classes/com/android/tools/test_config.properties"
fi

# ---- 5. greenDAO -----------------------------------------------------------------------
d="$OUT/greendao-generator"
rm -rf "$d"; mkdir -p "$d/classes"
"${JBIN}javac" -nowarn -encoding UTF-8 -d "$d/classes" -cp "$CP" "$BASE/src/main/java/DBGenerator.java" \
  > "$d/javac.log" 2>&1 || { cat "$d/javac.log" >&2; exit 1; }
"${JBIN}java" -cp "$d/classes:$CP" DBGenerator "$GEN" > "$d/log.txt" 2>&1 || { cat "$d/log.txt" >&2; exit 1; }
# a class committed under src/main/java/greendao/gen wins over its generated twin
while IFS= read -r f; do
  if [ -f "$BASE/src/main/java/$f" ]; then rm "$GEN/$f"; fi
done < <(cd "$GEN" && find greendao -name '*.java')
echo "android-prep: $(ls "$OUT"/aar/*.aar 2>/dev/null | wc -l) AARs, R for $pkg + ${#EXTRA[@]} packages"
