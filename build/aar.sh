#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that copy-dependencies put into target/aar,
# puts their classes on the class path (androidx.test's into target/test-classes) and runs aapt,
# which writes R for the app and every package the code imports R from, and the resource table
# that Robolectric loads (target/resources.ap_).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res=()
# android.support.v7.mediarouter: the R of the mediarouter stand-in (stubs/), from src/main/res/values/stubs.xml
pkgs="com.pelrivo.android.paloma.library:com.pelrivo.android.library:com.soltebex:com.pelrivo.automotiveutils:android.support.v7.mediarouter"
for aar in "$T"/aar/*.aar; do
	name=$(basename "$aar" .aar)
	dir="$T/aar-x/$name"
	unzip -qo "$aar" -d "$dir"
	out="$T/classes"
	case "$name" in androidx.test*) out="$T/test-classes" ;; esac
	for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
		[ -f "$jar" ] && { unzip -qo "$jar" -d "$out" -x "META-INF/*" || [ $? -eq 11 ]; }
	done
	if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
		res+=(-S "$dir/res")
		pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
	fi
done
aapt package -f -m --auto-add-overlay \
	-M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
	-I /usr/share/android-framework-res/framework-res.apk \
	-J "$T/generated-sources/r" -F "$T/resources.ap_" \
	--extra-packages "$pkgs"
