#!/bin/sh
# Builds with Maven after tools/prepare.py (AARs on the class path, resources linked by aapt).
# Usage: tools/build.sh <maven goals and options>, e.g. tools/build.sh test
set -e
cd "$(dirname "$0")/.."
python3 tools/prepare.py
exec mvn -B "$@"
