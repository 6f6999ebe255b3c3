#!/usr/bin/env bash
# Run by Maven before compiling: installs Capacitor from npm, unpacks the AARs that Maven copied
# to target/aar (their classes go on the class path), and packages the resources with Debian's
# aapt, which writes the R classes that are not committed.
set -e
cd "$(dirname "$0")"
T=$PWD/target CAP=node_modules/@capacitor/android/capacitor/src/main
[ -d $CAP ] || npm ci --no-audit --no-fund
res=() pkgs=()
for a in $T/aar/*.aar; do
  d=${a%.aar}
  if [ ! -d $d ]; then
    unzip -qo $a -d $d
    for j in $d/classes.jar $d/libs/*.jar; do [ ! -f $j ] || unzip -qo $j -d $T/classes; done
    # Debian's aapt reads neither android:lStar (API 31) nor the short form <id name=".."/>.
    [ ! -d $d/res ] || find $d/res -name '*.xml' -exec sed -i -e 's/"android:lStar"/"android_lStar" format="float"/' \
      -e 's/<id name=/<item type="id" name=/' {} +
  fi
  [ -n "$(ls -A $d/res 2>/dev/null)" ] || continue
  res+=(-S $d/res)
  p=$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)
  [ $p = androidx.coordinatorlayout ] || pkgs+=($p)
done
mkdir -p $T/assets $T/generated-sources/r $T/test-classes/com/android/tools
cp -r $CAP/assets/. src/main/assets/. $T/assets
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S $CAP/res "${res[@]}" \
  -A $T/assets -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_ -J $T/generated-sources/r \
  --custom-package com.getcapacitor.android --extra-packages $(IFS=:; echo "${pkgs[*]}")
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.misalor.vip\n' \
  $PWD/src/main/AndroidManifest.xml $T/resources.ap_ > $T/test-classes/com/android/tools/test_config.properties
