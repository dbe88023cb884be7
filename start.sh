#!/bin/sh
# Starts the viewer from the bundles that "mvn package" put in viewer/target/eclipse/plugins.
# The preferences live in the -data folder (runtime/workspace), kept between runs.
cd "$(dirname "$0")" || exit 1
install=viewer/target/eclipse
bundles="org.apache.felix.scr@2:start,org.eclipse.equinox.common@2:start,org.eclipse.equinox.event@2:start,org.eclipse.core.runtime@start"
for jar in "$install"/plugins/*.jar; do
  case "$jar" in
    */org.eclipse.osgi-*|*/org.eclipse.equinox.launcher-*|*/org.apache.felix.scr-*|*/org.eclipse.equinox.common-*|*/org.eclipse.equinox.event-*|*/org.eclipse.core.runtime-*) ;;
    *) bundles="$bundles,reference:file:$PWD/$jar" ;;
  esac
done
exec java -Dosgi.bundles="$bundles" -Dosgi.checkConfiguration=true \
  -Dlog4j.configuration=file:src/main/resources/log4j.properties \
  -jar "$install"/plugins/org.eclipse.equinox.launcher-*.jar \
  -install "$install" -framework "$(basename "$install"/plugins/org.eclipse.osgi-*.jar)" \
  -configuration runtime/configuration -data runtime/workspace \
  -application tellevia.client.darumaviewer.application -consoleLog "$@"
