#!/usr/bin/env bash
# Quick compile check of all Java sources (no Kotlin), printing every error: bash build/check.sh [grep-pattern]
set -uo pipefail
cd "$(dirname "$0")/.."
[ -f target/cp.txt ] || mvn -q -B -o dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
bash build/android-prepare.sh . >/dev/null
out=$(mktemp -d)
find src/main/java stubs target/generated-sources/r -name '*.java' -not -path 'src/main/java/com/google/*' > "$out/files"
javac -nowarn -proc:none -Xmaxerrs 20000 -encoding UTF-8 -d "$out/cls" -cp "target/classes:$(cat target/cp.txt)" @"$out/files" 2> "$out/err"
grep -E '^[^ ].*\.java:[0-9]+: error' "$out/err" | { if [ $# -gt 0 ]; then grep -E "$1"; else cat; fi; } 
echo "errors total: $(grep -cE '\.java:[0-9]+: error' "$out/err") (full log $out/err)"
