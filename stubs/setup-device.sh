#!/bin/sh
# Stand-in for the device's file system: lays out, on this machine, the paths the app names (run
# as root): its app folder /data/data/com.jaltevik.veditor_arabic/ and the toolbox's
# /system/bin/chmod, a link to this machine's chmod.
set -e
mkdir -p /data/data/com.jaltevik.veditor_arabic /system/bin
chmod 777 /data/data/com.jaltevik.veditor_arabic
ln -sf "$(command -v chmod)" /system/bin/chmod
