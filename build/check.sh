#!/usr/bin/env bash
# Quick compile check of all Java sources (no Kotlin), printing every error; safe to run several at once.
# Usage: bash build/check.sh [grep -E pattern that picks the error lines to show]
set -uo pipefail
cd "$(dirname "$0")/.."
if [ ! -f target/cp.txt ] || [ pom.xml -nt target/cp.txt ]; then  # dependencies changed: fetch, unpack AARs
  mvn -q -B initialize dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null && bash build/android-prepare.sh . >/dev/null
fi
out=$(mktemp -d /tmp/check.XXXXXX)
mkdir -p "$out/r"
aapt package -f -m --auto-add-overlay -J "$out/r" -M src/main/AndroidManifest.xml -S src/main/res \
  -I /usr/share/android-framework-res/framework-res.apk >"$out/aapt.log" 2>&1 || { cat "$out/aapt.log"; }
find src/main/java stubs "$out/r" -name '*.java' -not -path 'src/main/java/com/google/*' > "$out/files"
javac -nowarn -proc:none -Xmaxerrs 20000 -encoding UTF-8 -d "$out/cls" -cp "target/classes:$(cat target/cp.txt)" @"$out/files" 2> "$out/err"
grep -E '^[^ ].*\.java:[0-9]+: error' "$out/err" | { if [ $# -gt 0 ]; then grep -E "$1"; else cat; fi; }
echo "errors total: $(grep -cE '\.java:[0-9]+: error' "$out/err") (full log $out/err)"
