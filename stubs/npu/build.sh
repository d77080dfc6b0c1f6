#!/usr/bin/env bash
# Stand-in for the device NPU SDK's native libraries (c++_shared, NNCompiler, java_api), built with
# gcc for this machine. Maven (pom.xml) runs it; tests and runs put OUT_DIR on java.library.path.
# Usage: build.sh OUT_DIR JAVA_HOME
set -euo pipefail
out=$1 jdk=$2 here=$(dirname "$0")
mkdir -p "$out"
gcc -shared -fPIC -O2 -o "$out/libc++_shared.so" "$here/placeholder.c"
gcc -shared -fPIC -O2 -o "$out/libNNCompiler.so" "$here/placeholder.c"
gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" \
  -o "$out/libjava_api.so" "$here/java_api.c"
