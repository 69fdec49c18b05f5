#!/usr/bin/env bash
# Does for Maven what the Android tools would: unpacks the AARs onto the class path, writes
# BuildConfig, generates R and the resource package with Debian's aapt, fetches Cordova from npm
# and writes Robolectric's test_config.properties.
# Usage: android.sh <basedir> <build dir> <MP_HOST> <MP_UPLOAD_URL> <CRASH_REPORT_URL> <PGY_CHECK_URL>
set -euo pipefail
base=$1; out=$2; host=$3; upload=$4; crash=$5; pgy=$6
pkg=com.chinasie.vchatplus.project028
ex=$out/aar-exploded
mkdir -p "$out/classes" "$out/test-classes" "$ex" "$out/generated-sources/r" "$out/generated-test-resources/com/android/tools"

res=(); extra=com.dorlaria:com.dorlaria.netdisc:com.android.third_xiaoyusdk
for f in "$out"/aars/*.aar; do
  n=$(basename "$f" .aar); d=$ex/$n
  [ -d "$d" ] || unzip -q -o "$f" -d "$d"
  case $n in androidx.test*) dest=$out/test-classes ;; *) dest=$out/classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$dest"
  done
  [ "$dest" = "$out/classes" ] || continue
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  extra=$extra:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
done

dir=$out/generated-sources/r/${pkg//.//}
mkdir -p "$dir"
cat > "$dir/BuildConfig.java" <<JAVA
package $pkg;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "$pkg";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final String MP_HOST = "$host";
  public static final String MP_UPLOAD_URL = "$upload";
  public static final String CRASH_REPORT_URL = "$crash";
  public static final String PGY_CHECK_URL = "$pgy";
}
JAVA

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" \
  --extra-packages "$extra" -F "$out/resources.ap_" "${assets[@]}"

cordova=$out/cordova
if [ ! -d "$cordova/cordova-android/package" ]; then
  mkdir -p "$cordova"
  for p in cordova-android@8.1.0 cordova-plugin-whitelist@1.3.4; do
    t=$(cd "$cordova" && npm pack --silent "$p" | tail -1)
    mkdir -p "$cordova/${p%@*}" && tar xzf "$cordova/$t" -C "$cordova/${p%@*}"
  done
  # H5Activity and MDLiveActivity use the support FragmentManager and Toolbar on their CordovaActivity.
  sed -i 's/public class CordovaActivity extends Activity/public class CordovaActivity extends android.support.v7.app.AppCompatActivity/' \
    "$cordova/cordova-android/package/framework/src/org/apache/cordova/CordovaActivity.java"
fi

cat > "$out/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=$pkg
android_merged_assets=$base/src/main/assets
PROPS
