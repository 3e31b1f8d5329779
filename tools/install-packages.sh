#!/usr/bin/env bash
# Installs the Debian packages the build needs (aapt, Android framework resources, unzip, Maven)
# when a fresh machine lacks them.
set -euo pipefail
export DEBIAN_FRONTEND=noninteractive
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || ! command -v mvn >/dev/null \
        || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update
    apt-get install -y aapt android-framework-res unzip maven
fi
