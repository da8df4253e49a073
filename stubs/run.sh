#!/usr/bin/env bash
# The program's start (Unity and device stand-in): builds, then runs the app under Robolectric with
# the SDK server stand-in, reading Unity's calls from the file given as argument or from stdin.
set -e
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/runner.cp -Dmdep.includeScope=test >&2
exec java -Drobolectric.usePreinstrumentedJars=false \
    -cp "target/test-classes:target/classes:$(cat target/runner.cp):target/aar/test-aars.jar" \
    stub.runner.Runner "$@"
