#!/bin/bash
# Makes the HTTPS stand-ins' (address lookup, SOAP service) key and certificate with keytool (target/stubs/server.p12) and
# a trust store holding only that certificate (target/stubs/trust.p12) for -Djavax.net.ssl.trustStore.
set -e
cd "$(dirname "$0")/.."
D=target/stubs
# Kept while its certificate names every stand-in host (one made before a name was added is made again).
[ -f $D/trust.p12 ] && keytool -printcert -file $D/server.crt 2>/dev/null | grep -q pda.updates.example && exit 0
mkdir -p $D
rm -f $D/server.p12 $D/server.crt $D/trust.p12.tmp
keytool -genkeypair -keystore $D/server.p12 -storetype PKCS12 -storepass changeit -alias standin -keyalg RSA -keysize 2048 \
  -validity 3650 -dname CN=api.getAddress.io -ext SAN=dns:api.getAddress.io,dns:pda.transport-config.example,dns:pda.updates.example,dns:localhost,ip:127.0.0.1 -noprompt
keytool -exportcert -rfc -keystore $D/server.p12 -storepass changeit -alias standin -file $D/server.crt
keytool -importcert -keystore $D/trust.p12.tmp -storetype PKCS12 -storepass changeit -alias standin -file $D/server.crt -noprompt
mv $D/trust.p12.tmp $D/trust.p12
