#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources, after
# maven-dependency-plugin:copy-dependencies has copied AAR files into
#   target/aar/main/*.aar   (compile scope)  and  target/aar/test/*.aar (test-only)
# 1. explodes every AAR into target/aar/<kind>/<name>/
# 2. extracts its classes.jar (+ libs/*.jar) into target/classes (main) or
#    target/test-classes (test) so they are on the compile / test class path
# 3. runs aapt: R.java for the app package and every main AAR package
#    (--extra-packages) and a binary resources apk target/resources.ap_
# usage: prepare-android.sh <project.basedir> <project.build.directory> [res-exclude-regex]
#   res-exclude-regex: AAR dir names (groupId.artifactId) whose res/ is NOT given to aapt
#   (their classes are still unpacked and an R class is still generated for their package)
set -euo pipefail
BASE="$1"; OUT="$2"; RES_EXCLUDE="${3:-}"
FRAMEWORK="${AAPT_FRAMEWORK:-/usr/share/android-framework-res/framework-res.apk}"
AAPT="${AAPT:-aapt}"
JAR="${JAVA_HOME:+$JAVA_HOME/bin/}jar"

extract() { # <zip> <destdir>   (unzip if installed, else the JDK's jar tool)
  mkdir -p "$2"
  if command -v unzip >/dev/null 2>&1; then
    unzip -qo "$1" -d "$2"
  else
    (cd "$2" && "$JAR" xf "$1")
  fi
}

explode_aars() { # <kind> <classes-dest>
  local kind="$1" dest="$2"
  [ -d "$OUT/aar/$kind" ] || return 0
  mkdir -p "$dest"
  for aar in "$OUT/aar/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    local dir="${aar%.aar}" stamp="${aar%.aar}.stamp"
    if [ ! -e "$stamp" ] || [ "$aar" -nt "$stamp" ] || [ ! -e "$dest/.aar-$(basename "$aar").done" ]; then
      rm -rf "$dir"
      extract "$aar" "$dir"
      for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -e "$j" ] || continue
        extract "$j" "$dest"
      done
      rm -f "$dest/META-INF/MANIFEST.MF"
      touch "$stamp" "$dest/.aar-$(basename "$aar").done"
    fi
  done
}

explode_aars main "$OUT/classes"
explode_aars test "$OUT/test-classes"

res_args=(-S "$BASE/src/main/res")
pkgs=()
skipped=()
if [ -d "$OUT/aar/main" ]; then
  for d in "$OUT"/aar/main/*/; do
    d="${d%/}"
    if [ -n "$RES_EXCLUDE" ] && [[ "$(basename "$d")" =~ $RES_EXCLUDE ]]; then
      skipped+=("$(basename "$d")")
    elif [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      res_args+=(-S "$d/res")
    fi
    if [ -f "$d/AndroidManifest.xml" ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
      [ -n "$pkg" ] && pkgs+=("$pkg")
    fi
  done
fi
extra=()
if [ ${#pkgs[@]} -gt 0 ]; then
  extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
fi

mkdir -p "$OUT/generated-sources/r"
if [ -n "${PREPARE_ANDROID_VERBOSE:-}" ]; then
  echo "[prepare-android] res dirs: ${res_args[*]}"
  echo "[prepare-android] res skipped (regex '$RES_EXCLUDE'): ${skipped[*]:-none}"
  echo "[prepare-android] extra packages: ${pkgs[*]:-none}"
fi
"$AAPT" package -f -m --auto-add-overlay \
  -J "$OUT/generated-sources/r" \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${res_args[@]}" \
  "${extra[@]}" \
  -I "$FRAMEWORK" \
  -F "$OUT/resources.ap_"
