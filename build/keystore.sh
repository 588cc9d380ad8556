#!/bin/sh
# Makes the stand-ins' TLS key and the trust store the app's JVM uses to reach them:
#   <dir>/standin.jks   key pair for every host the stand-ins answer (server side, StandIns)
#   <dir>/truststore.jks  its certificate (-Djavax.net.ssl.trustStore=<dir>/truststore.jks
#                         -Djavax.net.ssl.trustStorePassword=standin)
# Usage: build/keystore.sh [dir]   (dir defaults to target)
set -e
DIR=${1:-target}
PASS=standin
mkdir -p "$DIR"
rm -f "$DIR/standin.jks" "$DIR/truststore.jks" "$DIR/standin.cer"
SAN=dns:localhost,ip:127.0.0.1
for h in api.example gift.example static.example static.vendor.example api.partner.example cdn.example storage.example \
    api-log-analytics.cloud.pridalio.com api-campaign-analytics.cloud.pridalio.com api-webrp-analytics.cloud.pridalio.com; do
  SAN=$SAN,dns:$h
done
keytool -genkeypair -noprompt -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
  -ext "SAN=$SAN" -storetype JKS -keystore "$DIR/standin.jks" -storepass $PASS -keypass $PASS
keytool -exportcert -noprompt -alias standin -keystore "$DIR/standin.jks" -storepass $PASS -file "$DIR/standin.cer"
keytool -importcert -noprompt -alias standin -file "$DIR/standin.cer" -storetype JKS -keystore "$DIR/truststore.jks" -storepass $PASS
rm -f "$DIR/standin.cer"
