#!/usr/bin/env bash
# Starts the stand-in server with the built plug-in in run/ (see README "Start").
# Arguments go to the launcher: [--with Name1,Name2] [--local-servers <port>]
set -euo pipefail
cd "$(dirname "$0")"
JAVA_HOME=$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -n 1)
export JAVA_HOME PATH="$JAVA_HOME/bin:$PATH"
if [ ! -f plugin/target/ItemsAdder.jar ] || [ ! -f stubs/target/stubs-4.0.0.jar ]; then
    mvn -B -q package -DskipTests
fi
mvn -B -q -pl stubs dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
mkdir -p run/plugins
cp plugin/target/ItemsAdder.jar run/plugins/
cd run
exec java -cp "../stubs/target/stubs-4.0.0.jar:$(cat ../stubs/target/classpath.txt)" standin.Launcher . "$@"
