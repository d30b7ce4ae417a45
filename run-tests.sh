#!/usr/bin/env bash
# Builds the project and runs all its tests on a clean checkout: makes sure a local PostgreSQL runs
# (installing Debian's package when missing), with the daeau role and database and the schema
# freshly loaded, then runs Maven. Run as root (it uses apt-get and the postgres user).
set -euo pipefail
cd "$(dirname "$0")"
if [ ! -d /usr/lib/postgresql ] || ! command -v pg_ctlcluster >/dev/null; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql >/dev/null
fi
ver=$(ls /usr/lib/postgresql | sort -n | tail -1)
pg_lsclusters -h | grep -q "^$ver  *main " || pg_createcluster "$ver" main >/dev/null
# A server that was killed leaves its lock files, and their pid may since belong to another process:
# so readiness, not the pid, tells whether it runs, and a dead server's lock files go before its start.
if ! pg_isready -q; then
  rm -f "/var/lib/postgresql/$ver/main/postmaster.pid" /var/run/postgresql/.s.PGSQL.*.lock
  pg_ctlcluster "$ver" main start
fi
as_pg() { su postgres -c "$1"; }
as_pg "psql -tAc \"select 1 from pg_roles where rolname='daeau'\"" | grep -q 1 \
  || as_pg "psql -qc \"create role daeau login password 'daeau'\""
as_pg "psql -tAc \"select 1 from pg_database where datname='daeau'\"" | grep -q 1 \
  || as_pg "createdb -O daeau daeau"
PGPASSWORD=daeau PGOPTIONS="-c client_min_messages=warning" psql -q -h localhost -U daeau -d daeau -v ON_ERROR_STOP=1 \
  -f src/main/resources/schema.sql >/dev/null
mvn -B --no-transfer-progress test "$@"
