#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs listed in target/aars.properties, puts their
# classes in target/classes, and has Debian's aapt make R.java and target/app.apk from src/main/res
# and the AARs' res folders. Also makes the catalogue host's certificate and hosts file for the
# stand-in catalogue server (stubs/).
set -euo pipefail
out=target; rm -rf "$out/aar"; mkdir -p "$out/aar" "$out/classes" "$out/generated-sources/r"
res=(-S src/main/res); packages=()
for file in $(sed -n 's/^[^#].*=//p' "$out/aars.properties"); do
  dir="$out/aar/$(basename "$file" .aar)"; unzip -qo "$file" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out/classes" -x 'META-INF/*'
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  if [ -d "$dir/res" ]; then
    # aapt 10 takes neither the short <id/> form nor android:lStar (its framework-res is API 29).
    find "$dir/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e '/android:lStar/d' {} +
    res+=(-S "$dir/res")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" -F "$out/app.apk" \
  ${extra:+--extra-packages "$extra"}

echo "127.0.0.1 tvkatalog.example" > "$out/hosts"
if [ ! -f "$out/trust.p12" ]; then
  keytool -genkeypair -alias catalog -keyalg RSA -keysize 2048 -validity 3650 -dname CN=tvkatalog.example \
    -ext SAN=dns:tvkatalog.example -storetype PKCS12 -keystore "$out/catalog.p12" -storepass changeit
  keytool -exportcert -alias catalog -keystore "$out/catalog.p12" -storepass changeit -file "$out/catalog.cer"
  keytool -importcert -noprompt -alias catalog -file "$out/catalog.cer" -storetype PKCS12 \
    -keystore "$out/trust.p12" -storepass changeit
fi
