#!/usr/bin/env bash
# Starts the support server's stand-in (MQTT broker + agent on 3333, HTTP on 1323; other ports as
# arguments). Point the app at it with -Dlanveria.kefu.mqtt=tcp://127.0.0.1:3333
# -Dlanveria.kefu.http=http://127.0.0.1:1323/ (see ServerSetting).
set -e
cd "$(dirname "$0")/.."
mvn -q -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
exec java -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" \
  com.lanveria.customer.service.server.SupportServer "$@"
