#!/bin/bash
# Makes sure PostgreSQL runs and takes the password, then builds and runs the tests
# (they create the test database xskn_test from src/main/resources/schema.sql).
set -euo pipefail
cd "$(dirname "$0")"
pg_ctlcluster 15 main start 2>/dev/null || true
until pg_isready -q -h localhost; do sleep 1; done
su postgres -c "psql -q -c \"ALTER USER postgres PASSWORD '${PGPASSWORD:-postgres}'\""
mvn -B test
