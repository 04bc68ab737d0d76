#!/usr/bin/env bash
# Creates the database (dropping an earlier one) and loads the schema and the data.
# Settings: DB_HOST, DB_PORT, DB_NAME, DB_USER (defaults: this machine, 5432, callejero, postgres).
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
export PGHOST=${DB_HOST:-localhost} PGPORT=${DB_PORT:-5432} PGUSER=${DB_USER:-postgres}
db=${DB_NAME:-callejero}
psql -q -v ON_ERROR_STOP=1 -d postgres -c "DROP DATABASE IF EXISTS \"$db\"" -c "CREATE DATABASE \"$db\""
psql -q -v ON_ERROR_STOP=1 -d "$db" -f "$here/schema.sql" -f "$here/data.sql"
