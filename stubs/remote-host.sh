#!/usr/bin/env bash
# Stand-in for the remote Docker host, run as root: starts Debian's real sshd on 127.0.0.1:22 (JschTool's
# port) with a host key of its own, for the test user "topology" with the password "topology". Its sessions
# find the docker and sysdig stand-ins first on PATH, with copies of the DOCKER_CONTAINERS, SYSDIG_EVENTS and
# SYSDIG_HTTP files set when it started. The host key is added for localhost to ~/.ssh/known_hosts of the
# user who runs the service (SUDO_USER, else root). Run again, it restarts.
set -e
here=$(dirname "$(readlink -f "$0")")
user=topology
state=/opt/docker-topology-remote-host

[ -f $state/sshd.pid ] && kill "$(cat $state/sshd.pid)" 2>/dev/null && sleep 1
rm -rf $state
mkdir -p $state/bin /run/sshd
cp "$here/docker" "$here/sysdig" $state/bin/
cp "${DOCKER_CONTAINERS:-$here/containers}" $state/containers
cp "${SYSDIG_EVENTS:-$here/sysdig-events}" $state/sysdig-events
cp "${SYSDIG_HTTP:-$here/sysdig-http}" $state/sysdig-http
chmod -R a+rX $state

id $user >/dev/null 2>&1 || useradd -m -s /bin/bash $user
echo "$user:$user" | chpasswd
home=$(getent passwd $user | cut -d: -f6)
mkdir -p "$home/.ssh"
cat > "$home/.ssh/environment" <<END
PATH=$state/bin:/usr/local/bin:/usr/bin:/bin
DOCKER_CONTAINERS=$state/containers
SYSDIG_EVENTS=$state/sysdig-events
SYSDIG_HTTP=$state/sysdig-http
END
chown -R $user: "$home/.ssh"

ssh-keygen -q -t ed25519 -N '' -f $state/host_key
cat > $state/sshd_config <<END
ListenAddress 127.0.0.1
Port 22
HostKey $state/host_key
PidFile $state/sshd.pid
AllowUsers $user
PasswordAuthentication yes
KbdInteractiveAuthentication no
UsePAM no
PermitUserEnvironment yes
END
/usr/sbin/sshd -f $state/sshd_config

known_hosts=$(getent passwd "${SUDO_USER:-root}" | cut -d: -f6)/.ssh/known_hosts
mkdir -p "$(dirname "$known_hosts")"
touch "$known_hosts"
ssh-keygen -q -R localhost -f "$known_hosts" >/dev/null 2>&1 || true
echo "localhost $(cut -d' ' -f1,2 $state/host_key.pub)" >> "$known_hosts"
