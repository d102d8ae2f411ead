#!/usr/bin/env bash
# Start command: serves the backend stand-in (stubs/server.py) on a loopback port and launches the
# app's launcher screen in Robolectric against it, printing each screen the app reaches.
set -euo pipefail
cd "$(dirname "$0")"
port=$(python3 -c 'import socket; s=socket.socket(); s.bind(("127.0.0.1", 0)); print(s.getsockname()[1])')
python3 stubs/server.py "$port" &
server=$!
trap 'kill $server' EXIT
for _ in $(seq 50); do
  python3 -c "import socket; socket.create_connection(('127.0.0.1', $port))" 2>/dev/null && break
  sleep 0.1
done
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
  -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" | sed 's/\x1b\[[0-9;]*m//g' | grep -v '^\[\|^WARNING\|^$'
