#!/usr/bin/env bash
# Runs a start class (a screen's host part or the library example) in a forked java with the test class path:
#   bash start.sh MAIN_CLASS [ARGS...]     (see README.md)
set -e
cd "$(dirname "$0")"
args=""
for a in "$@"; do args="$args '$a'"; done
mvn -B -q test-compile org.codehaus.mojo:exec-maven-plugin:3.5.0:exec -Dexec.executable=java \
  -Dexec.classpathScope=test \
  "-Dexec.args=-Drobolectric.usePreinstrumentedJars=false -cp %classpath:target/aar-test-classes $args"
