#!/bin/sh
# The start: builds, then runs the game on the device stand-in (stubs/device) with the
# game-server stand-in. Actions come from the file given, or from standard input.
cd "$(dirname "$0")" || exit 1
mvn -q -DskipTests test-compile </dev/null >&2 || exit 1
exec java --add-opens=java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -Drobolectric.graphicsMode=NATIVE -Dfile.encoding=UTF-8 \
	${1:+-Dscript="$1"} -cp "target/test-classes:target/classes:$(cat target/classpath.txt):target/monitor/classes.jar" device.Play
