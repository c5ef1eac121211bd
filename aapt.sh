# Run by the build: unpacks the aars, makes R and target/resources.ap_ with aapt, adds the aars' classes.
set -e
cd target
rm -rf aars test-aars; mkdir -p aars test-aars r
for a in aar-files/*.aar test-aar-files/*.aar; do unzip -qo $a -d ${a%-files/*}s/$(basename $a .aar); done
sed -i -E 's/<id name="([^"]+)"\s*\/>/<item type="id" name="\1"\/>/g; s/(<attr name="android:[^"]+")\s+format="[^"]*"/\1/g; s/<attr format="[^"]*" (name="android:)/<attr \1/g' aars/*/res/values*/*.xml
sed -i 's/"@id\//"@+id\//g' aars/*/res/layout*/*.xml
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
	-A ../src/main/assets -S ../src/main/res $(for d in aars/*/res; do echo -S $d; done) -J r -F resources.ap_ \
	--extra-packages $(sed -n 's/.*package="\([^"]*\)".*/\1/p' aars/*/AndroidManifest.xml | paste -sd:)
for j in aars/*/classes.jar aars/*/libs/*.jar; do [ ! -f $j ] || unzip -qn $j -d classes; done
for j in test-aars/*/classes.jar; do unzip -qn $j -d test-classes; done
