#!/bin/sh
# Installs what the build needs, starts PostgreSQL and the Parse server from stubs/,
# builds the app and runs its tests under Robolectric, then stops the servers.
set -e
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    SUDO=; [ "$(id -u)" = 0 ] || SUDO=sudo
    $SUDO apt-get update -qq && $SUDO apt-get install -y -qq aapt android-framework-res >/dev/null
fi
stubs/parse-server/start.sh
trap stubs/parse-server/stop.sh EXIT
mvn -B -q test
