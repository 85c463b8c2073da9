#!/bin/bash
# Build step run by Maven in generate-sources: unpacks the AARs, stages the sources,
# makes R.java and the resource APK with aapt, builds the JNI library and packs the
# engine asset. Usage: prepare.sh TARGET_DIR JAVA_HOME [EXCLUDED_PATH...]
set -euo pipefail
target=$1; jhome=$2; shift 2
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/aar"

# 1. AARs: classes into target/classes, resources rewritten for aapt v1.
packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar); dir="$target/aar/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
    if [ -d "$dir/res" ]; then
      find "$dir/res" -name '*.xml' -path '*values*' -print0 | xargs -0 -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g'
      find "$dir/res" -name '*.xml' -path '*/layout*' -print0 | xargs -0 -r sed -i 's#"@id/#"@+id/#g'
      find "$dir/res" -name '*.xml' -path '*values*' -print0 | xargs -0 -r python3 "$root/build/fix_styleables.py"
    fi
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

# 2. Sources: src/main/java less the excluded paths.
rm -rf "$target/main-src"; cp -r "$root/src/main/java" "$target/main-src"
for path in $*; do rm -f "$target/main-src/$path"; done

# 3a. The asset bin/bin.zip: the TeX engine stand-in.
mkdir -p "$target/assets/bin"
rm -f "$target/assets/bin/bin.zip"
(cd "$root/stubs" && zip -q "$target/assets/bin/bin.zip" tectonic)

# 3. Resources: R.java for the app and every library package, and the resource APK (with the
# assets, where Robolectric reads them).
resdirs=(-S "$root/src/main/res")
for dir in "$target"/aar/*/; do [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && resdirs+=(-S "$dir/res"); done
rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m -J "$target/generated-sources/r" -M "$root/src/main/AndroidManifest.xml" \
  "${resdirs[@]}" --auto-add-overlay --extra-packages "$extra" \
  -A "$target/assets" -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"

# 4. The JNI library that MainActivity loads.
mkdir -p "$target/native"
gcc -shared -fPIC -O2 -I"$jhome/include" -I"$jhome/include/linux" \
  -o "$target/native/libmobilelatex.so" "$root"/src/main/c/*.c

# 6. The Dropbox stand-in's certificate (stubs/java/stubs/dropbox): a self-signed key for the
# SDK's host names, the server's key store and the JVM's trust store (pom.xml's argLine). The
# SDK trusts only its own root list, the resource com/dropbox/core/trusted-certs.raw (entries of
# a 2-byte length and a DER certificate, then a 0 length), so the test class path gets one that
# holds this certificate.
jks="$target/dropbox-stub.jks"; raw="$target/test-classes/com/dropbox/core/trusted-certs.raw"
if [ ! -f "$jks" ]; then
  "$jhome/bin/keytool" -genkeypair -keystore "$jks" -storepass dropbox-stub -keypass dropbox-stub \
    -alias dropbox-stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.dropboxapi.com \
    -ext SAN=dns:api.dropboxapi.com,dns:content.dropboxapi.com,dns:notify.dropboxapi.com,dns:www.dropbox.com
fi
if [ ! "$raw" -nt "$jks" ]; then
  mkdir -p "$(dirname "$raw")"
  "$jhome/bin/keytool" -exportcert -keystore "$jks" -storepass dropbox-stub -alias dropbox-stub -file "$target/dropbox-stub.der"
  python3 -c 'import sys; d = open(sys.argv[1], "rb").read(); open(sys.argv[2], "wb").write(len(d).to_bytes(2, "big") + d + b"\0\0")' \
    "$target/dropbox-stub.der" "$raw"
fi
