#!/bin/bash
# Resource step: unpacks the libraries' AARs (classes into target/classes), then runs Debian's
# aapt over src/main/res and every library's res/, writing R.java for the app and each library
# package and the resource APK that Robolectric reads. T names the build folder (default target).
set -e
T=${T:-target}; pk=""; S=""
for f in $T/aars/*.aar; do
  d=$T/aar/$(basename $f .aar); mkdir -p $d; unzip -qo $f -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes
  [ -d "$d/res" ] && S="$S -S $d/res" && find $d/res -name "*.xml" -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e 's/"@id\//"@+id\//g' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  pk="$pk:$p"
done
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r --extra-packages ${pk#:} -F $T/resources.ap_
