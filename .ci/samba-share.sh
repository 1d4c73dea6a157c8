#!/usr/bin/env bash
# Serves the folder /srv/noms-smb as the SMB share "archive" on 127.0.0.1 (user archiver, password
# Secret-42) with Debian's samba, for WindowsShareEngTest.
set -euo pipefail
command -v smbd >/dev/null || {
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q --no-install-recommends samba
}
mkdir -p /srv/noms-smb
id archiver >/dev/null 2>&1 || useradd -M -s /usr/sbin/nologin archiver
chown archiver /srv/noms-smb
cat > /etc/samba/noms-test.conf <<'CONF'
[global]
   server role = standalone server
   interfaces = lo
   bind interfaces only = yes
   smb ports = 445
   map to guest = never
   disable netbios = yes
   load printers = no
   printcap name = /dev/null
   log file = /var/log/samba/noms-test.log

[archive]
   path = /srv/noms-smb
   read only = no
   valid users = archiver
CONF
printf 'Secret-42\nSecret-42\n' | smbpasswd -c /etc/samba/noms-test.conf -s -a archiver >/dev/null
pgrep -x smbd >/dev/null || smbd -D -s /etc/samba/noms-test.conf
for i in $(seq 1 20); do
    (exec 3<>/dev/tcp/127.0.0.1/445) 2>/dev/null && exit 0
    sleep 0.5
done
echo "smbd did not start" >&2
exit 1
