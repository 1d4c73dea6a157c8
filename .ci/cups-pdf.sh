#!/usr/bin/env bash
# Starts CUPS with the PDF printer "NOMS-PDF" (Debian's cups and printer-driver-cups-pdf), which
# writes each job as a PDF file into /srv/noms-print, for ServerPrintingTest (Java prints via lpr:
# cups-bsd).
set -euo pipefail
command -v cupsd >/dev/null && command -v lpr >/dev/null && [ -e /usr/lib/cups/backend/cups-pdf ] || {
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q --no-install-recommends cups cups-bsd printer-driver-cups-pdf
}
mkdir -p /srv/noms-print
chmod 777 /srv/noms-print
sed -i -e 's|^#\?Out .*|Out /srv/noms-print|' -e 's|^#\?AnonDirName .*|AnonDirName /srv/noms-print|' /etc/cups/cups-pdf.conf
grep -q '^AnonDirName' /etc/cups/cups-pdf.conf || echo 'AnonDirName /srv/noms-print' >> /etc/cups/cups-pdf.conf
pgrep -x cupsd >/dev/null || cupsd
for i in $(seq 1 20); do
    lpstat -r >/dev/null 2>&1 && break
    sleep 0.5
done
lpadmin -p NOMS-PDF -v cups-pdf:/ -P /usr/share/ppd/cups-pdf/CUPS-PDF_opt.ppd -E
