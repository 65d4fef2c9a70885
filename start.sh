#!/usr/bin/env bash
# Starts Game under Robolectric on the engine stand-in; Lua commands come from standard input.
# JAVA_OPTS may hold settings such as the support server's (-Dlanveria.kefu.http=..., -Dlanveria.kefu.mqtt=...).
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
exec java $JAVA_OPTS --add-opens java.base/java.io=ALL-UNNAMED -Djava.library.path=target/native -Drobolectric.usePreinstrumentedJars=false \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" \
  org.junit.runner.JUnitCore com.lanveria.start.Start
