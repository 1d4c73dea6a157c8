#!/usr/bin/env bash
# Starts Debian's PostgreSQL on 127.0.0.1:5432 with the user noms (password Secret-42) owning the
# database noms_sync, for DatabaseTablesSyncTest's PostgreSQL sync.
set -euo pipefail
command -v pg_lsclusters >/dev/null || {
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q --no-install-recommends postgresql
}
read -r version cluster _ < <(pg_lsclusters -h | head -n 1)
pg_ctlcluster "$version" "$cluster" status >/dev/null || pg_ctlcluster "$version" "$cluster" start
sql() { runuser -u postgres -- psql -q -tA -c "$1"; }
[ "$(sql "SELECT 1 FROM pg_roles WHERE rolname = 'noms'")" = 1 ] || sql "CREATE ROLE noms LOGIN PASSWORD 'Secret-42'"
[ "$(sql "SELECT 1 FROM pg_database WHERE datname = 'noms_sync'")" = 1 ] || sql "CREATE DATABASE noms_sync OWNER noms"
