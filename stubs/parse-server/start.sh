#!/bin/sh
# Starts PostgreSQL 15 and the real parse-server (from npm) that the app talks to; stop.sh stops both.
# Creates the tbl_Survey row that ActivitySurvery updates by id when it is missing.
set -e
cd "$(dirname "$0")"
PGDATA=/tmp/trafficreport-pg
PGBIN=/usr/lib/postgresql/15/bin
as_postgres() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }

[ -d node_modules ] || npm ci --no-audit --no-fund
if [ ! -d "$PGDATA" ]; then
    mkdir -p "$PGDATA" && chown postgres "$PGDATA" 2>/dev/null || true
    as_postgres "$PGBIN/initdb" -A trust -U postgres -D "$PGDATA" >/dev/null
fi
as_postgres "$PGBIN/pg_ctl" -D "$PGDATA" -o "-p 5433 -k /tmp" -l "$PGDATA/log" -w start >/dev/null
"$PGBIN/psql" -h localhost -p 5433 -U postgres -tAc "SELECT 1 FROM pg_database WHERE datname = 'trafficreport'" | grep -q 1 \
    || "$PGBIN/createdb" -h localhost -p 5433 -U postgres trafficreport

node_modules/.bin/parse-server config.json > /tmp/trafficreport-parse.log 2>&1 &
echo $! > /tmp/trafficreport-parse.pid
until curl -sf http://localhost:1337/parse/health >/dev/null; do sleep 1; done

# A POST of an existing objectId is refused, which leaves the row as it is.
curl -s -X POST http://localhost:1337/parse/classes/tbl_Survey \
    -H "X-Parse-Application-Id: YOUR_PARSE_APPLICATION_ID" -H "X-Parse-Master-Key: trafficreport-master-key" \
    -H "Content-Type: application/json" -d '{"objectId": "rjavTG5Oju", "ver_one": 0, "ver_one_one": 0}' >/dev/null
echo "Parse server at http://localhost:1337/parse/"
