#!/usr/bin/env bash
# The start command: builds, starts the stand-in game server (stubs/server) as its own process and
# runs the app under Robolectric from the manifest's launcher against it (see StartApp).
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile
CP=$(mvn -B -q dependency:build-classpath -Dmdep.outputFile=/dev/stdout)
java -cp "target/classes:$CP" server.GameServer > target/server.log 2>&1 &
SERVER=$!
trap 'kill $SERVER' EXIT
until grep -q '^PORT ' target/server.log; do sleep 0.2; done
PORT=$(sed -n 's/^PORT //p' target/server.log)
mvn -B -q surefire:test -Dtest=StartApp -Dserver.port="$PORT" -DtrimStackTrace=false
