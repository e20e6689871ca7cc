#!/usr/bin/env bash
# Device stand-in: runs a command with a copy of stubs/power_supply (made under target/) mounted
# over /sys/class/power_supply, in a private mount namespace, so the app reads the phone's sysfs
# files from it. Needs root (unshare -m, mount --bind).
set -euo pipefail
cd "$(dirname "$0")/.."
rm -rf target/power_supply
mkdir -p target
cp -r stubs/power_supply target/power_supply
exec unshare -m bash -c 'mount --bind target/power_supply /sys/class/power_supply && exec "$@"' with-sysfs "$@"
