#!/bin/bash
# Makes the stand-in server's certificate on this machine (once): its key store, the exported
# certificate and the trust store that the test JVM is given (surefire's argLine).
set -e
cd "${T:-target}"
[ -f stub-trust.p12 ] && exit 0
rm -f stub-server.p12 stub-server.crt
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost -ext SAN=dns:localhost,ip:127.0.0.1 -storetype PKCS12 -keystore stub-server.p12 -storepass stubpass -keypass stubpass
keytool -exportcert -rfc -alias stub -keystore stub-server.p12 -storepass stubpass -file stub-server.crt
keytool -importcert -noprompt -alias stub -file stub-server.crt -storetype PKCS12 -keystore stub-trust.p12 -storepass stubpass
