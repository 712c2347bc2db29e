#!/usr/bin/env bash
# Makes the keys the program and the revenue service stand-in use (none of them is committed):
#   stubs/data/server.key   the stand-in's RSA 2048 private key (PKCS#8 PEM)
#   home/key/whtcas.crt     its self-signed certificate (PEM), and the same as home/key/whtcas.cer (DER)
#   home/key/client.cer     the client certificate, issued by that key, SHA256withRSA, serial of
#                           20 hex digits; stubs/data/client.cer is the stand-in's copy
#   home/key/client.p12     PKCS#12 with the client key and certificate, alias client, passphrase
#                           client-pass (as in home/config/config.xml)
# Run from the repo root: bash stubs/makekeys.sh. Does nothing when all of them exist.
set -euo pipefail
files="stubs/data/server.key home/key/whtcas.crt home/key/whtcas.cer home/key/client.cer home/key/client.p12 stubs/data/client.cer"
missing=0
for f in $files; do [ -f "$f" ] || missing=1; done
[ "$missing" = 1 ] || exit 0

mkdir -p stubs/data home/key
tmp=$(mktemp -d)
trap 'rm -rf "$tmp"' EXIT

openssl genpkey -quiet -algorithm RSA -pkeyopt rsa_keygen_bits:2048 -out stubs/data/server.key
openssl req -new -x509 -key stubs/data/server.key -sha256 -days 3650 \
    -subj "/C=TH/O=Revenue service stand-in/CN=whtcas" -out home/key/whtcas.crt
openssl x509 -in home/key/whtcas.crt -outform DER -out home/key/whtcas.cer

# 20 hex digits, the first one not zero, so the serial keeps its 20 digits in hex
serial=$(openssl rand -hex 10)
serial="$(( RANDOM % 9 + 1 ))${serial:1}"
openssl genpkey -quiet -algorithm RSA -pkeyopt rsa_keygen_bits:2048 -out "$tmp/client.key"
openssl req -new -key "$tmp/client.key" -subj "/C=TH/O=Test filer/CN=rdtest" -out "$tmp/client.csr"
openssl x509 -req -in "$tmp/client.csr" -CA home/key/whtcas.crt -CAkey stubs/data/server.key \
    -set_serial "0x$serial" -sha256 -days 3650 -out home/key/client.cer 2> /dev/null
openssl pkcs12 -export -inkey "$tmp/client.key" -in home/key/client.cer -name client \
    -passout pass:client-pass -out home/key/client.p12
cp home/key/client.cer stubs/data/client.cer
echo "keys made; client certificate serial $serial"
