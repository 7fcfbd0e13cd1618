#!/usr/bin/env bash
# Stand-in for the Docker engine's containers, run as root: makes each container of the containers file
# (DOCKER_CONTAINERS, default: stubs/containers) real on this machine, as a network namespace of its
# name on a bridge, with its IP (the gateway is .1 of its /24) and a default route, a process listening
# on its PORT and processes holding its NAME:PORT connections. It also provides the host's /proc that
# hostorcontainer=container enters (/host/proc/1/ns/mnt, this machine's mount namespace), where absent.
# Run again, it first removes all that it made before.
set -e
file=${DOCKER_CONTAINERS:-$(dirname "$(readlink -f "$0")")/containers}
made=/run/docker-topology-stubs.made
rows() { grep -Ev '^[[:space:]]*(#|$)' "$file"; }

if [ -f $made ]; then
	while read -r kind name; do
		case $kind in
		netns) ip netns pids "$name" 2>/dev/null | xargs -r kill -9; ip netns del "$name" 2>/dev/null || true ;;
		link) ip link del "$name" 2>/dev/null || true ;;
		path) rm -rf "$name" ;;
		esac
	done < $made
	rm -f $made
fi

bridge=dtbridge0
read -r _ _ _ first _ < <(rows)
gateway=${first%.*}.1
ip link add $bridge type bridge
echo "link $bridge" >> $made
ip addr add $gateway/24 dev $bridge
ip link set $bridge up

declare -A address
while read -r id name network ip4 image port rest; do
	address[$name]=$ip4
	ip netns add "$name"
	echo "netns $name" >> $made
	ip link add "dt-${name:0:12}" type veth peer name eth0 netns "$name"
	echo "link dt-${name:0:12}" >> $made
	ip link set "dt-${name:0:12}" master $bridge up
	ip -n "$name" addr add "$ip4/24" dev eth0
	ip -n "$name" link set lo up
	ip -n "$name" link set eth0 up
	ip -n "$name" route add default via $gateway
	setsid ip netns exec "$name" socat TCP-LISTEN:"$port",fork,reuseaddr SYSTEM:'sleep infinity' </dev/null >/dev/null 2>&1 &
done < <(rows)

while read -r id name network ip4 image port rest; do
	for peer in $rest; do
		target=${address[${peer%%:*}]}:${peer##*:}
		for try in $(seq 50); do
			ip netns exec "$name" bash -c "exec 3<>/dev/tcp/${target/://}" 2>/dev/null && break
			sleep 0.1
		done
		setsid ip netns exec "$name" bash -c "exec 3<>/dev/tcp/${target/://} && exec sleep infinity" </dev/null >/dev/null 2>&1 &
	done
done < <(rows)

if [ ! -e /host/proc/1/ns/mnt ]; then
	[ -e /host ] || echo "path /host" >> $made
	mkdir -p /host/proc/1/ns
	ln -s /proc/self/ns/mnt /host/proc/1/ns/mnt
fi
sleep 1
