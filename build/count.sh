#!/usr/bin/env bash
# Run by Maven after compiling: prints how many of the first commit's 585 sources the build compiled.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
first=$(git -C "$base" rev-list --max-parents=0 HEAD 2>/dev/null | tail -1)
[ -n "$first" ] || exit 0
total=0 built=0
while read -r f; do
  total=$((total + 1))
  [ -e "$base/target/sources/${f#src/main/java/}" ] && built=$((built + 1))
done < <(git -C "$base" ls-tree -r --name-only "$first" -- src/main/java)
echo "first-commit sources compiled: $built of $total"
