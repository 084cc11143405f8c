#!/usr/bin/env bash
# The start command: builds, starts the stand-in game server (stubs/server) as its own process and
# runs the app under Robolectric from the manifest's launcher against it (see StartApp).
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
rm -f target/server.log
java -cp "target/classes:$(cat target/classpath.txt)" server.GameServer > target/server.log 2>&1 &
SERVER=$!
trap 'kill $SERVER' EXIT
until grep -qs '^PORT [0-9][0-9]*$' target/server.log; do kill -0 $SERVER; sleep 0.2; done
PORT=$(sed -n 's/^PORT //p' target/server.log)
echo "stand-in game server on port $PORT"
mvn -B surefire:test -Dtest=StartApp -Dserver.port="$PORT" -DtrimStackTrace=false "$@"
