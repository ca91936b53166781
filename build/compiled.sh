#!/bin/bash
# Prints how many of the first commit's Java classes the build compiled into target/classes.
cd "$(dirname "$0")/.."
first=$(git rev-list --max-parents=0 HEAD | tail -n 1)
total=0; done=0
for f in $(git ls-tree -r --name-only "$first" -- src/main/java | grep '\.java$'); do
    total=$((total + 1))
    c=${f#src/main/java/}; c=target/classes/${c%.java}.class
    [ -f "$c" ] && done=$((done + 1))
done
echo "$done of $total"
