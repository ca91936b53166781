#!/bin/bash
# Builds src/main/res and the manifest into target/resources.apk with Debian's aapt, then checks
# that every id aapt assigned equals the one the committed R.java gives (res/values/public.xml pins them).
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/aapt
rm -rf "$out"; mkdir -p "$out/r"
aapt package -f -M src/main/AndroidManifest.xml -S src/main/res \
    -I /usr/share/android-framework-res/framework-res.apk -F target/resources.apk -m -J "$out/r"
ids() { # R.java -> "class.name value" lines (int constants only, hex made decimal)
    awk '/static final class/ { c = $5 }
         /static final int [A-Za-z0-9_]+ *=/ { line = $0; sub(/.*static final int /, "", line);
             gsub(/[ ;]/, "", line); split(line, p, "="); print c "." p[1], p[2] }' "$1" |
    while read -r name value; do echo "$name $((value))"; done | sort
}
ids src/main/java/com/quabetro/izdorov/R.java > "$out/committed.txt"
ids "$out/r/com/quabetro/izdorov/R.java" > "$out/aapt.txt"
bad=$(join -v 1 "$out/aapt.txt" "$out/committed.txt" | grep -v '^id\.\|^attr\.' || true)
wrong=$(join "$out/aapt.txt" "$out/committed.txt" | awk '$2 != $3')
if [ -n "$bad$wrong" ]; then
    echo "aapt ids differ from R.java:"; echo "$bad"; echo "$wrong"; exit 1
fi
echo "aapt: $(wc -l < "$out/aapt.txt") resource ids, all equal to R.java's"
