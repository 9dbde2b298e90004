#!/usr/bin/env bash
# Build-time Android step, run by exec-maven-plugin in generate-sources (after dependency:copy
# has put the AARs in target/aar/{main,test}). Usage: android-prep.sh BASEDIR TARGETDIR FRAMEWORK_RES
#  1. explodes every AAR; its classes.jar (+ libs/*.jar) goes into target/classes (test AARs:
#     target/test-classes), so the Kotlin/Java compilers and Surefire see them with no extra wiring
#  2. links app + AAR resources with aapt v1 against Debian's framework-res.apk -> resources.ap_
#     (res/values/public.xml pins the app's ids; the committed app R.java is checked against it)
#  3. writes R.java for every AAR package that has resources (target/generated-sources/android-r)
#  4. writes com/android/tools/test_config.properties (what Robolectric 4.18.1 reads)
set -euo pipefail
BASE=$1 TARGET=$2 FW=$3
command -v aapt >/dev/null || { echo "android-prep: aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "android-prep: $FW missing: apt-get install -y android-framework-res" >&2; exit 1; }
MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
W=$TARGET/android; EX=$W/exploded; RGEN=$TARGET/generated-sources/android-r
rm -rf "$W" "$RGEN"; mkdir -p "$EX" "$RGEN" "$W/r" "$TARGET/classes" "$TARGET/test-classes"

unz() {  # unz ZIP DIR
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else mkdir -p "$2" && (cd "$2" && jar xf "$1"); fi
}
# AAR classes share target/(test-)classes with the app's: remember what was put there, so that
# a changed AAR set leaves no stale classes behind on the next run (no 'mvn clean' needed)
LIST=$TARGET/android-extracted.txt
[ -f "$LIST" ] && (cd "$TARGET" && tr '\n' '\0' < "$LIST" | xargs -0 rm -f)
: > "$LIST"
unz_classes() {  # unz_classes JAR classes|test-classes
  unz "$1" "$TARGET/$2"
  { if command -v unzip >/dev/null; then unzip -Z1 "$1"; else jar tf "$1"; fi; } | grep -v '/$' | sed "s#^#$2/#" >> "$LIST"
}
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }

res=(-S "$BASE/src/main/res"); pkgs=(); test_activities=""; n=0
for scope in main test; do
  out=classes; [ "$scope" = test ] && out=test-classes
  for aar in "$TARGET"/aar/$scope/*.aar; do
    [ -f "$aar" ] || continue
    d=$EX/$(basename "$aar" .aar); unz "$aar" "$d"; n=$((n+1))
    [ -f "$d/classes.jar" ] && unz_classes "$d/classes.jar" "$out"
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unz_classes "$j" "$out"; done
    if [ -d "$d/res" ]; then
      # aapt2-only syntax that aapt v1 rejects: <id name="x"/> -> <item type="id" name="x"/>
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      res+=(-S "$d/res")
    fi
    [ -s "$d/R.txt" ] && pkgs+=("$(pkg_of "$d/AndroidManifest.xml")")
    if [ "$scope" = test ]; then  # test AARs' <activity> elements go into the test manifest
      test_activities+=$(awk '/<activity/{on=1;open=0;buf=""} on{buf=buf $0 "\n";
        if(!open){ if($0~/\/>/){printf "%s",buf;on=0;next} if($0~/>/)open=1 }
        else if($0~/<\/activity>/){printf "%s",buf;on=0} }' "$d/AndroidManifest.xml")
    fi
  done
done

# android:lStar (API 31; id 0x01010647 as in core's R.txt) is used by androidx.core's ColorStateListItem
# styleable but absent from Debian's API-29 framework-res.apk: a tiny extra "android" package that
# defines only it is added as a second -I, so R.styleable.ColorStateListItem_android_lStar exists.
mkdir -p "$W/lstar/res/values"
cat > "$W/lstar/AndroidManifest.xml" <<'EOF'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
EOF
cat > "$W/lstar/res/values/values.xml" <<'EOF'
<resources>
  <attr name="lStar" format="float"/>
  <public type="attr" name="lStar" id="0x01010647"/>
</resources>
EOF
aapt package -f -x -M "$W/lstar/AndroidManifest.xml" -S "$W/lstar/res" -I "$FW" -F "$W/lstar.apk" \
  2> >(grep -v -e "^ResourceType W" >&2)

# Test manifest = app manifest + the test AARs' activities (ui-test-manifest's ComponentActivity for
# createComposeRule(), androidx.test's Bootstrap/Empty activities). Robolectric resolves activities
# from the manifest inside resources.ap_, so it must go to aapt -M as well as to test_config.
awk -v acts="$test_activities" '/<\/application>/{printf "%s\n", acts} {print}' "$MANIFEST" > "$W/AndroidManifest.xml"

assets=(); [ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | { grep -vx "$APP_PKG" || true; } | paste -sd: -)
# (aapt warns "ResTable_typeSpec entry count inconsistent"/"beyond type entryCount" for the
#  split "android" package above: harmless, filtered out; the styleable arrays come out right)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  --min-sdk-version 21 --target-sdk-version 35 --version-code 1 --version-name 1.0 \
  -M "$W/AndroidManifest.xml" -I "$FW" -I "$W/lstar.apk" "${res[@]}" "${assets[@]}" \
  -J "$W/r" --extra-packages "$extra" --output-text-symbols "$W" -F "$W/resources.ap_" \
  2> >(grep -v -e '^ResourceType W' -e 'entry count inconsistent' >&2)

# The app's R stays the committed one: check its ids against the linked table, ship the others.
app_r_dir=$W/r/${APP_PKG//.//}
flat() { perl -ne '$t=$1 if /class (\w+)/; if (/static (?:final )?int (\w+) *= *(0x[0-9a-fA-F]+|\d+)/) { ($n, $v) = ($1, $2); print "$t/$n=".($v =~ /^0x/ ? hex($v) : $v)."\n" }' "$1" | sort; }
committed=$(find "$BASE/src/main/java" -path "*/${APP_PKG//.//}/R.java" 2>/dev/null | head -1 || true)
if [ -n "$committed" ]; then
  bad=$(comm -23 <(flat "$committed") <(flat "$app_r_dir/R.java"))
  [ -z "$bad" ] || { echo "android-prep: committed R.java ids differ from the linked table (fix res/values/public.xml):" >&2; echo "$bad" >&2; exit 1; }
  rm -rf "$app_r_dir"
fi
cp -r "$W/r/." "$RGEN/"

mkdir -p "$TARGET/test-classes/com/android/tools"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$W/AndroidManifest.xml
android_resource_apk=$W/resources.ap_
android_custom_package=$APP_PKG
EOF
echo "android-prep: $n AARs, R classes for ${#pkgs[@]} packages, $(du -h "$W/resources.ap_" | cut -f1) resources.ap_"
