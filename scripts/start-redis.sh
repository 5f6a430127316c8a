#!/usr/bin/env bash
# Starts the Redis servers the library and its tests use, on loopback: a plain server on 6379
# (cache.properties) and a cluster-enabled one on 7000 that holds all 16384 slots itself
# (ClusterRedisClient). Installs Debian's redis-server when it is missing; safe to run twice.
set -eu
if ! command -v redis-server >/dev/null; then
  apt-get update -qq && apt-get install -y -qq redis-server >/dev/null
fi
dir=/tmp/dranenex-redis
mkdir -p "$dir"
start() { # port, extra options
  if ! redis-cli -p "$1" ping >/dev/null 2>&1; then
    redis-server --port "$1" --bind 127.0.0.1 --daemonize yes --save '' --appendonly no \
      --dir "$dir" --logfile "$dir/$1.log" --pidfile "$dir/$1.pid" "${@:2}"
  fi
}
start 6379
start 7000 --cluster-enabled yes --cluster-config-file "nodes-7000.conf"
for i in $(seq 50); do
  if redis-cli -p 6379 ping >/dev/null 2>&1 && redis-cli -p 7000 ping >/dev/null 2>&1; then break; fi
  sleep 0.2
done
if redis-cli -p 7000 cluster info | grep -q 'cluster_slots_assigned:0'; then
  redis-cli -p 7000 cluster addslotsrange 0 16383 >/dev/null
fi
for i in $(seq 50); do
  if redis-cli -p 7000 cluster info | grep -q 'cluster_state:ok'; then
    redis-cli -p 6379 ping >/dev/null && echo "redis: 6379 plain, 7000 cluster, both up" && exit 0
  fi
  sleep 0.2
done
echo "redis: servers did not come up" >&2
exit 1
