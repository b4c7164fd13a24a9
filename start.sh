#!/usr/bin/env bash
# Builds the app, then starts it under Robolectric (the Android host here) from MainActivity, the
# launcher entry, with the trading-server replacement (stubs/server) in the same JVM.
# Commands come one a line on standard input; see README.md.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B -DskipTests test-compile dependency:build-classpath \
  -Dmdep.outputFile=target/test-cp.txt -Dmdep.includeScope=test >&2
# START_OPTS may hold settings of the server replacement, e.g. -Dstub.openingBalance=10000
exec java -Drobolectric.usePreinstrumentedJars=false ${START_OPTS:-} \
  -cp "target/test-classes:target/classes:$(cat target/test-cp.txt):target/monitor/classes.jar" \
  org.junit.runner.JUnitCore com.valnolor.cpb.Start
