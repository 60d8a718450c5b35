#!/usr/bin/env bash
# Installs (when missing) and starts PostgreSQL and MariaDB on 127.0.0.1 with the database and user
# the connector tests use: database "ingest", user "ingest", password "ingest".
set -euo pipefail
if ! command -v pg_ctlcluster >/dev/null || ! command -v mariadbd >/dev/null; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql mariadb-server >/dev/null
fi
pg=$(ls /etc/postgresql | sort -V | tail -n 1)
pg_ctlcluster "$pg" main start 2>/dev/null || pg_ctlcluster "$pg" main status >/dev/null
su postgres -c "psql -qtAc \"SELECT 1 FROM pg_roles WHERE rolname = 'ingest'\"" | grep -q 1 ||
  su postgres -c "psql -qc \"CREATE USER ingest WITH PASSWORD 'ingest'\""
su postgres -c "psql -qtAc \"SELECT 1 FROM pg_database WHERE datname = 'ingest'\"" | grep -q 1 ||
  su postgres -c "createdb -O ingest ingest"
if ! mysqladmin ping >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  (mysqld_safe --bind-address=127.0.0.1 >/dev/null 2>&1 &)
  for _ in $(seq 60); do mysqladmin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mysql -e "CREATE DATABASE IF NOT EXISTS ingest;
  CREATE USER IF NOT EXISTS 'ingest'@'127.0.0.1' IDENTIFIED BY 'ingest';
  CREATE USER IF NOT EXISTS 'ingest'@'localhost' IDENTIFIED BY 'ingest';
  GRANT ALL ON ingest.* TO 'ingest'@'127.0.0.1'; GRANT ALL ON ingest.* TO 'ingest'@'localhost';"
