#!/bin/bash
# Build step: unpacks the AARs' classes, links app and library resources with Debian's aapt into R.java, and writes the Robolectric test config.
set -e
T=target
rm -rf $T/aar-classes $T/aar-res $T/generated-sources/r; mkdir -p $T/aar-classes $T/aar-res $T/generated-sources/r $T/test-classes/com/android/tools
S=""; P=""
for f in $T/aar/*.aar; do
  n=$(basename $f .aar); d=$T/aar/$n; rm -rf $d; mkdir -p $d; unzip -oq $f -d $d
  [ -f $d/classes.jar ] && unzip -oq $d/classes.jar -d $T/aar-classes -x 'META-INF/*'
  if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then
    cp -r $d/res $T/aar-res/$n
    S="$S -S $T/aar-res/$n"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
  fi
done
find $T/aar-res -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#<attr format="[^"]*" name="android:#<attr name="android:#g; s#<attr name="android:lStar"/>#<attr format="float" name="android_lStar"/>#g' {} +
find $T/aar-res -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages ${P#:} -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
EOT
