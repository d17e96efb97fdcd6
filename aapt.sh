#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar-files: their classes go into target/classes
# (always on the compile and test class path), their resources with the app's own go through
# Debian's aapt, which writes R.java for the app, every library package and the packages whose R the
# sources import, and target/app.ap_, the resource table Robolectric reads
# (src/test/resources/com/android/tools/test_config.properties). com.quadarix.core keeps its own
# R.java from src/main/java: res/values/public.xml gives its resources the ids it names.
set -e
T=target
rm -rf $T/build-src
mkdir -p $T/classes $T/generated-sources/r
for f in $T/aar-files/*.aar; do
  n=$(basename "$f" .aar)
  [ "$T/aars/$n/.done" -nt "$f" ] && continue
  rm -rf $T/aars/$n; mkdir -p $T/aars/$n
  (cd $T/aars/$n && unzip -qo "../../../$f")
  # keep META-INF: Kotlin finds top-level functions through META-INF/*.kotlin_module
  [ -f $T/aars/$n/classes.jar ] && (cd $T/classes && unzip -qo "../aars/$n/classes.jar" || true)
  touch $T/aars/$n/.done
done
python3 "$(dirname "$0")/fix-aar-res.py"
S=""; P=""
for d in $T/aars/*/; do
  [ -d $d/res ] || continue
  S="$S -S $d/res"
  P="$P:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
done
# packages whose R the app's sources import
P="$P:chat:coreui:strings:theme:io.refiner:com.dravono.apps.feature.chat:com.dravono.apps.feature.exhibitors"
P="$P:com.dravono.apps.feature.people:com.dravono.apps.maps.lannelio:com.dravono.apps.maps"
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res $S --extra-packages "${P#:}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/app.ap_
