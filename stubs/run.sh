#!/usr/bin/env bash
# Starts the stand-ins beside the program. Usage: stubs/run.sh [command ...]
# Prepares stubs/ (setup.sh), starts stubs/server/server.py unless a server already answers on its HTTPS
# port and puts stubs/bin first on PATH (the powershell stand-in); `mvn exec:exec` passes the program's JVM
# flags (hosts file, trust store, resources dir, DNS override). With a command: runs it beside the server (whose
# output, with the sign-in codes, goes to this terminal and stubs/.state/server.log), then stops the
# server. Without one: runs the server in the foreground.
set -euo pipefail
STUBS="$(cd "$(dirname "$0")" && pwd)"
"$STUBS/setup.sh"
export PATH="$STUBS/bin:$PATH"
if [ $# -eq 0 ]; then
    exec python3 -u "$STUBS/server/server.py"
fi
server_pid=""
if ! (exec 3<>"/dev/tcp/127.0.0.1/${STUBS_HTTPS_PORT:-$((443 + ${STUBS_PORT_OFFSET:-0}))}") 2>/dev/null; then
    mkdir -p "$STUBS/.state"
    log="$STUBS/.state/server.log"
    : > "$log"
    python3 -u "$STUBS/server/server.py" > >(tee "$log") 2>&1 &
    server_pid=$!
    trap 'kill "$server_pid" 2>/dev/null || true' EXIT
    for _ in $(seq 100); do
        grep -q '^READY' "$log" && break
        kill -0 "$server_pid"
        sleep 0.1
    done
fi
"$@"
