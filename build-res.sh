#!/bin/bash
# Called by pom.xml: unpacks the AARs into target/classes and compiles the resources with aapt.
set -e
t=target; rm -rf $t/aar $t/gen; mkdir -p $t/classes $t/gen $t/aar
S=(); P=()
for a in $t/aars/*.aar; do
  d=$t/aar/$(basename $a .aar); unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $t/classes; done
  if [ -d $d/res ]; then
    find $d/res -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
    S+=(-S $d/res); P+=($(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2))
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${S[@]}" \
  -J $t/gen -F $t/app.ap_ --extra-packages $(IFS=:; echo "${P[*]}")
rm $t/gen/com/selronix/app/R.java $t/gen/androidx/{recyclerview,lifecycle/runtime}/R.java
