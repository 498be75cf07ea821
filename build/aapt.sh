#!/bin/bash
# Android resource + AAR step, run by exec-maven-plugin in generate-sources (cwd = project dir).
# Needs: apt-get install -y aapt unzip   (aapt v1 from Android 10; perl is in Debian's base)
# In:  target/aar-files/*.aar       compile-scope AARs (maven-dependency-plugin copy-dependencies)
#      target/aar-test-files/*.aar  test-scope AARs (androidx.test:monitor, espresso-idling-resource via Robolectric)
#      $1 = aapt's -I (Debian's framework-res.apk), $2 = the build directory (target)
#      src/main/AndroidManifest.xml, src/main/res, src/main/assets (optional)
# Out: target/classes, target/test-classes   <- classes.jar (+ libs/*.jar) of every AAR
#      target/generated-sources/r           <- R.java of the app and of every AAR package that has R.txt symbols
#      target/resources.ap_                 <- compiled resources + manifest, given to Robolectric through
#      target/test-classes/com/android/tools/test_config.properties
set -euo pipefail
FW=${1:-/usr/share/android-framework-res/framework-res.apk} T=${2:-target} PKG_MANIFEST=src/main/AndroidManifest.xml  # FW: aapt -I; T: the build directory
rm -rf $T/aar && mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools
for f in $T/aar-files/*.aar; do
  d=$T/aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  # aapt2-only syntax -> what aapt v1 accepts (only touches the unpacked copy)
  [ -d "$d/res" ] && perl - "$d/res" <<'PERL'
use strict; my $res = shift; my @files = split /\n/, `find '$res' -name '*.xml'`; my %macro;
for my $f (grep { m#/values[^/]*/# } @files) { local $/; open my $h, '<', $f or die; my $s = <$h>;
  $macro{$1} = $2 while $s =~ m#<macro name="([^"]+)">(.*?)</macro>#gs; }
for my $f (@files) { local $/; open my $h, '<', $f or die; my $s = <$h>; close $h; my $o = $s;
  if ($f =~ m#/values[^/]*/#) {
    $s =~ s#\s*<macro name="[^"]+">.*?</macro>##gs;                                    # <macro> definitions
    $s =~ s#<id name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g;                      # <id name="x"/>
    $s =~ s#<attr (?:format="[^"]*" )?name="(android:[^"]+)"(?: format="[^"]*")?\s*/>#<attr name="$1"/>#g; # android: attr with format
    $s =~ s#<dimen name="([^"]+)">([-0-9.]+%p?)</dimen>#<item name="$1" type="dimen" format="fraction">$2</item>#g; # 30% dimen
  }
  $s =~ s#"\@id/#"\@+id/#g if $f =~ m#/layout[^/]*/#;                                  # forward @id/ refs
  for (1..5) { last unless $s =~ s#\@macro/([\w.]+)#$macro{$1} // die "macro $1 in $f"#ge }  # inline @macro/
  if ($s ne $o) { open $h, '>', $f or die; print $h $s; close $h } }
PERL
done
for f in $T/aar-test-files/*.aar; do
  unzip -qo -p "$f" classes.jar > $T/tmp-classes.jar && unzip -qo $T/tmp-classes.jar -d $T/test-classes
done
rm -f $T/tmp-classes.jar $T/classes/module-info.class $T/test-classes/module-info.class
# aapt: app res first (wins), then each AAR's res; R.java for the app and for each AAR package with symbols
S=() P=()
for d in $T/aar/*; do
  [ -d "$d/res" ] && S+=(-S "$d/res")
  [ -s "$d/R.txt" ] && P+=("$(tr '\n\t' '  ' < "$d/AndroidManifest.xml" | grep -o ' package="[^"]*"' | head -1 | cut -d'"' -f2)")
done
A=(); [ -d src/main/assets ] && A=(-A src/main/assets)
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M $PKG_MANIFEST -I "$FW" -S src/main/res "${S[@]}" "${A[@]}" \
  --extra-packages "$(printf '%s\n' "${P[@]}" | sort -u | paste -sd:)" -J $T/generated-sources/r -F $T/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/$PKG_MANIFEST" "$(cd $T && pwd)/resources.ap_" \
  > $T/test-classes/com/android/tools/test_config.properties
