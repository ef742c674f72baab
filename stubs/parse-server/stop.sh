#!/bin/sh
# Stops what start.sh started.
[ -f /tmp/trafficreport-parse.pid ] && kill "$(cat /tmp/trafficreport-parse.pid)" 2>/dev/null
rm -f /tmp/trafficreport-parse.pid
if [ "$(id -u)" = 0 ]; then runuser -u postgres -- /usr/lib/postgresql/15/bin/pg_ctl -D /tmp/trafficreport-pg stop >/dev/null
else /usr/lib/postgresql/15/bin/pg_ctl -D /tmp/trafficreport-pg stop >/dev/null; fi
