#!/bin/bash
# Regenerates src/main/res/values/public.xml and ids.xml: every resource that src/main/res defines and
# the committed R.java names is pinned to R.java's id. Run it after adding or removing a resource.
set -euo pipefail
cd "$(dirname "$0")/.."
tmp=$(mktemp -d)
rm -f src/main/res/values/public.xml src/main/res/values/ids.xml
aapt package -f -M src/main/AndroidManifest.xml -S src/main/res \
    -I /usr/share/android-framework-res/framework-res.apk -m -J "$tmp"
names() {
    awk '/static final class/ { c = $5 }
         /static final int [A-Za-z0-9_]+ *=/ { line = $0; sub(/.*static final int /, "", line);
             gsub(/[ ;]/, "", line); split(line, p, "="); if (c != "styleable") print c "." p[1], p[2] }' "$1" | sort
}
names "$tmp/com/quabetro/izdorov/R.java" > "$tmp/defined"
names src/main/java/com/quabetro/izdorov/R.java > "$tmp/committed"
grep -rhoE 'R\.id\.[A-Za-z0-9_]+' src/main/java stubs/java | sed 's/^R\.//; s/$/ 0/' |
    sort -u | join -v 1 - "$tmp/defined" | cat "$tmp/defined" - | sort > "$tmp/wanted"
join "$tmp/wanted" "$tmp/committed" > "$tmp/both"
{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    awk '$1 ~ /^id\./ { sub(/^id\./, "", $1); print "    <item type=\"id\" name=\"" $1 "\"/>" }' "$tmp/both"
    echo '</resources>'
} > src/main/res/values/ids.xml
{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    while read -r name dummy value; do
        printf '    <public type="%s" name="%s" id="0x%08x"/>\n' "${name%%.*}" "${name#*.}" "$value"
    done < "$tmp/both"
    echo '</resources>'
} > src/main/res/values/public.xml
rm -rf "$tmp"
echo "public.xml: $(grep -c '<public' src/main/res/values/public.xml) resources pinned"
