#!/usr/bin/env bash
# Installs PostgreSQL from Debian's packages when it is missing, starts its cluster, and creates
# the role and database that the tests and the example connect as (welsazo/welsazo on localhost:5432).
# Idempotent; run as root.
set -e
if ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql
fi
ver=$(ls /usr/lib/postgresql | sort -V | tail -n 1)
pg_lsclusters -h | grep -q "^$ver main " || pg_createcluster "$ver" main
pg_ctlcluster "$ver" main status >/dev/null 2>&1 || pg_ctlcluster "$ver" main start
sql() { (cd / && runuser -u postgres -- psql -X -q -tA -v ON_ERROR_STOP=1 -h /var/run/postgresql -d postgres -c "$1"); }
[ "$(sql "select 1 from pg_roles where rolname = 'welsazo'")" = 1 ] || sql "create role welsazo login password 'welsazo'"
[ "$(sql "select 1 from pg_database where datname = 'welsazo'")" = 1 ] || sql "create database welsazo owner welsazo"
