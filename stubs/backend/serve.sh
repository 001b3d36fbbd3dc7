#!/usr/bin/env bash
# Stand-in helper: starts the company-backend stand-in (stubs/backend/Backend.java, which replaces the
# backend that can't be had here) on a free loopback port, waits until it answers, runs the given
# command with "-Dbackend=http://127.0.0.1:PORT -Dbackend.received=DIR" appended, then stops the
# stand-in and exits with the command's status.
#   Usage: bash stubs/backend/serve.sh mvn -B test
# DIR (the received forms) is a new folder under target/ when run from the project root (else a
# temporary folder); set BACKEND_RECEIVED to choose it. The stand-in's log is DIR.log.
set -u

here="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
if [ $# -eq 0 ]; then
	echo "usage: bash stubs/backend/serve.sh COMMAND [ARGS...]" >&2
	exit 2
fi

if [ -n "${BACKEND_RECEIVED:-}" ]; then
	received="$BACKEND_RECEIVED"
	mkdir -p "$received"
elif [ -f pom.xml ] && mkdir -p target 2>/dev/null; then
	received="$(mktemp -d "$PWD/target/received-forms.XXXXXX")"
else
	received="$(mktemp -d "${TMPDIR:-/tmp}/received-forms.XXXXXX")"
fi
received="$(cd "$received" && pwd)"
log="$received.log"

# Port 0: the stand-in binds a free loopback port itself and prints it on its first line.
java "$here/Backend.java" 0 "$here/data" "$received" >"$log" 2>&1 &
pid=$!
stop() {
	if kill -0 "$pid" 2>/dev/null; then
		kill "$pid" 2>/dev/null
		wait "$pid" 2>/dev/null
	fi
}
trap stop EXIT
trap 'stop; exit 130' INT
trap 'stop; exit 143' TERM

port=""
for _ in $(seq 1 600); do
	port="$(sed -n 's|^Backend stand-in listening on http://127\.0\.0\.1:\([0-9]*\).*|\1|p' "$log" | head -n 1)"
	[ -n "$port" ] && break
	if ! kill -0 "$pid" 2>/dev/null; then
		echo "backend stand-in did not start:" >&2
		cat "$log" >&2
		exit 1
	fi
	sleep 0.1
done
if [ -z "$port" ]; then
	echo "backend stand-in did not report its port:" >&2
	cat "$log" >&2
	exit 1
fi

# Wait until it answers HTTP (any status).
answers() {
	if command -v curl >/dev/null 2>&1; then
		curl -s -o /dev/null --max-time 2 "http://127.0.0.1:$port/custsupport/services/mobile/updates"
	else
		exec 3<>"/dev/tcp/127.0.0.1/$port" || return 1
		printf 'GET /custsupport/services/mobile/updates HTTP/1.0\r\n\r\n' >&3
		head -c 12 <&3 | grep -q HTTP
		local ok=$?
		exec 3<&-
		return $ok
	fi
}
up=""
for _ in $(seq 1 100); do
	if answers; then
		up=1
		break
	fi
	sleep 0.1
done
if [ -z "$up" ]; then
	echo "backend stand-in on port $port does not answer:" >&2
	cat "$log" >&2
	exit 1
fi

echo "backend stand-in: http://127.0.0.1:$port, received forms in $received (log $log)" >&2
"$@" "-Dbackend=http://127.0.0.1:$port" "-Dbackend.received=$received"
status=$?
stop
exit $status
