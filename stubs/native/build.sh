#!/usr/bin/env bash
# Builds each native stand-in stubs/native/NAME.c into OUT/libNAME.so.
# Usage: build.sh OUT JAVA_HOME
set -euo pipefail
out=$1; jdk=$2
mkdir -p "$out"
for src in "$(dirname "$0")"/*.c; do
    [ -e "$src" ] || continue
    name=$(basename "$src" .c)
    libs="-lpthread -lm"
    grep -q '<openssl/' "$src" && libs="$libs -lcrypto"
    gcc -shared -fPIC -O1 -I"$jdk/include" -I"$jdk/include/linux" -o "$out/lib$name.so" "$src" $libs
done
