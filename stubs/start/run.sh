#!/bin/sh
# The start: builds the app, then runs the Unity player stand-in (stub.start.UnityConsole) under
# Robolectric. It reads the game's calls from standard input, one a line (grammar: the top comment
# of stubs/start/stub/start/UnityConsole.java, and README.md). Maven's output goes to stderr.
set -e
cd "$(dirname "$0")/../.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.includeScope=test \
    -Dmdep.outputFile=target/classpath.txt </dev/null >&2
exec java -Djava.library.path=target/native -Drobolectric.usePreinstrumentedJars=false \
    --add-opens java.base/java.io=ALL-UNNAMED \
    -cp "target/test-classes:target/classes:target/aar/monitor/classes.jar:$(cat target/classpath.txt)" \
    org.junit.runner.JUnitCore stub.start.UnityConsole
