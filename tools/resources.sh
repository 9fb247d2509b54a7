#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the classes of the AARs that copy-dependencies left in
# target/aar onto the class path, then has Debian's aapt make R (the app's and those of the
# libraries that read their own R) and the resource apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$PWD
out=$top/target
rm -rf "$out/aar-x" "$out/generated-sources/r"
mkdir -p "$out/aar-x" "$out/classes" "$out/generated-sources/r"

for aar in $(find "$out/aar" -name '*.aar' | sort); do
	rel=${aar#"$out/aar/"}
	dir=$out/aar-x/${rel%/*/*}
	mkdir -p "$dir"
	(cd "$dir" && unzip -qo "$aar" 'classes.jar' 'res/*' 2>/dev/null || true)
	(cd "$out/classes" && unzip -qo "$dir/classes.jar")
done

res=(-S src/main/res)
for lib in com/github/yukuku/ambilwarna com/soundcloud/android/android-crop \
		com/android/support/{support-compat,support-media-compat,coordinatorlayout}; do
	res+=(-S "$out/aar-x/$lib/res")
done

aapt package -f -m --auto-add-overlay \
	--extra-packages yuku.ambilwarna:com.soundcloud.android.crop:android.support.compat:android.support.mediacompat:android.support.coordinatorlayout \
	-M src/main/AndroidManifest.xml \
	-I /usr/share/android-framework-res/framework-res.apk \
	"${res[@]}" -A src/main/assets \
	-J "$out/generated-sources/r" -F "$out/popster-resources.apk"
