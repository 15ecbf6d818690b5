#!/bin/sh
# Prepares the stand-ins (idempotent): a local CA, a server certificate for every name of
# stubs/hosts, a PKCS12 trust store holding the CA (for -Djavax.net.ssl.trustStore), all in
# stubs/.pki/, and libXray.dll built with gcc into stubs/bin/ (the resources dir).
set -eu
cd "$(dirname "$0")"
PKI=.pki
mkdir -p "$PKI"

if [ ! -s "$PKI/ca.key" ] || [ ! -s "$PKI/ca.pem" ]; then
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=Stubs Local CA" \
        -addext "basicConstraints=critical,CA:TRUE" -addext "keyUsage=critical,keyCertSign,cRLSign" \
        -keyout "$PKI/ca.key" -out "$PKI/ca.pem" 2>/dev/null
    rm -f "$PKI/server.pem" "$PKI/truststore.p12"
fi

# Every host name of the hosts file, plus the loopback address
SAN="$(sed 's/#.*//' hosts | awk 'NF > 1 { for (i = 2; i <= NF; i++) print "DNS:" $i }' | sort -u | paste -sd, -),IP:127.0.0.1"
if [ ! -s "$PKI/server.pem" ] || [ "$(cat "$PKI/server.san" 2>/dev/null)" != "$SAN" ]; then
    openssl req -new -newkey rsa:2048 -nodes -subj "/CN=stubs server" \
        -keyout "$PKI/server.key" -out "$PKI/server.csr" 2>/dev/null
    printf 'subjectAltName=%s\nextendedKeyUsage=serverAuth\nbasicConstraints=CA:FALSE\n' "$SAN" > "$PKI/server.ext"
    openssl x509 -req -in "$PKI/server.csr" -CA "$PKI/ca.pem" -CAkey "$PKI/ca.key" -CAcreateserial \
        -days 825 -sha256 -extfile "$PKI/server.ext" -out "$PKI/server.pem" 2>/dev/null
    printf '%s' "$SAN" > "$PKI/server.san"
fi

if [ ! -s "$PKI/truststore.p12" ]; then
    keytool -importcert -noprompt -alias stubs-ca -file "$PKI/ca.pem" \
        -keystore "$PKI/truststore.p12" -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi

if [ ! -s bin/libXray.dll ] || [ libxray/libxray.c -nt bin/libXray.dll ]; then
    gcc -shared -fPIC -O2 -Wall -o bin/libXray.dll libxray/libxray.c
fi
chmod +x bin/xray.exe bin/sing-box.exe bin/powershell server/server.py run.sh
