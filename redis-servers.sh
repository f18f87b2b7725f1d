#!/usr/bin/env bash
# Starts on loopback the Redis servers that the tests and the example use, leaving ones already running alone:
# a master (6391), its replica (6392), a sentinel watching it as "mymaster" (26391) and a one-node cluster (6393).
set -e
command -v redis-server >/dev/null || { apt-get update && apt-get install -y redis-server; }
dir=$(mktemp -d)
up() { redis-cli -p "$1" ping >/dev/null 2>&1; }
start() {
	port=$1; shift
	up "$port" && return 1
	redis-server "$@" --port "$port" --bind 127.0.0.1 -::1 --save "" --appendonly no --dir "$dir" --logfile "$dir/$port.log" --daemonize yes
	until up "$port"; do sleep 0.1; done
}
start 6391 || true
start 6392 --replicaof 127.0.0.1 6391 || true
printf 'sentinel monitor mymaster 127.0.0.1 6391 1\n' >"$dir/sentinel.conf"
start 26391 "$dir/sentinel.conf" --sentinel || true
if start 6393 --cluster-enabled yes --cluster-announce-ip 127.0.0.1 --cluster-config-file "$dir/nodes.conf"; then
	redis-cli -p 6393 cluster addslotsrange 0 16383 >/dev/null
fi
for i in $(seq 100); do
	redis-cli -p 6392 info replication | grep -q master_link_status:up \
		&& redis-cli -p 6393 cluster info | grep -q cluster_state:ok && exit 0
	sleep 0.2
done
echo "the Redis servers did not come up; logs are in $dir" >&2
exit 1
