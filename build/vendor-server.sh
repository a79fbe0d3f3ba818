#!/usr/bin/env bash
# The vendor server stand-in's setting for a run (stubs/example/vendor): a hosts file mapping the app's
# *.vendor.example hosts to one loopback address ($2, default 127.0.0.1) and a self-signed certificate
# for them (server key store and the trust store the test JVM is given). Made into target/vendor.
set -euo pipefail
cd "${1:-.}"
ADDR="${2:-127.0.0.1}"
D=target/vendor
mkdir -p "$D"
HOSTS="api pre-api vantaa-api pre-vantaa-api rolan-api pre-rolan-api eu-static eu-storage app-log"
{
  for h in $HOSTS; do echo "$ADDR $h.vendor.example"; done
  echo "127.0.0.1 localhost $(hostname 2>/dev/null || cat /etc/hostname)"
  echo "::1 localhost"
} > "$D/hosts"
if [ ! -f "$D/server.p12" ] || [ ! -f "$D/truststore.p12" ]; then
  rm -f "$D/server.p12" "$D/truststore.p12" "$D/server.crt"
  san=$(for h in $HOSTS; do printf 'dns:%s.vendor.example,' "$h"; done)
  keytool -genkeypair -alias vendor -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=vendor.example" \
    -ext "SAN=${san%,}" -keystore "$D/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit 2>/dev/null
  keytool -exportcert -alias vendor -keystore "$D/server.p12" -storepass changeit -file "$D/server.crt" 2>/dev/null
  keytool -importcert -noprompt -alias vendor -file "$D/server.crt" -keystore "$D/truststore.p12" \
    -storetype PKCS12 -storepass changeit 2>/dev/null
fi
