#!/usr/bin/env bash
# Android steps of the Maven build (called by pom.xml through exec-maven-plugin).
#   android.sh resources <target>  unpack the AARs that copy-dependencies put in <target>/aar/{main,test}
#                                  onto the class path and let aapt make R and the resource apk
#   android.sh native <target> <java home>  build the native stand-in library with gcc
set -euo pipefail
step=$1
target=$2
base=$(cd "$(dirname "$0")/.." && pwd)

unpack() { # unpack <aar dir> <classes dir>: each AAR's classes.jar and libs/*.jar into <classes dir>
    local aar x
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        x="$target/aar/x/$(basename "$aar" .aar)"
        rm -rf "$x" && mkdir -p "$x" && (cd "$x" && jar xf "$aar")
        for jar in "$x"/classes.jar "$x"/libs/*.jar; do
            [ -e "$jar" ] && (cd "$2" && jar xf "$jar" && rm -rf META-INF)
        done
        if [ -d "$x/res" ]; then
            res_args+=(-S "$x/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)")
        fi
    done
}

case "$step" in
resources)
    res_args=()
    packages=(com.dorrira.app.fzjh.base com.dorrira.app.gamewatcher)
    unpack "$target/aar/main" "$target/classes"
    unpack "$target/aar/test" "$target/test-classes"
    gen="$target/generated-sources/r"
    mkdir -p "$gen"
    extra=$(IFS=:; echo "${packages[*]}")
    aapt package -f -m --auto-add-overlay \
        -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
        -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
        -J "$gen" -F "$target/resources.ap_" --extra-packages "$extra"
    ;;
native)
    mkdir -p "$target/native"
    java_home=$3
    gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
        -o "$target/native/libcocos2dlua.so" "$base/stubs/native/cocos2dlua.c"
    ;;
esac
