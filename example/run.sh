#!/usr/bin/env bash
# Runs the example app: starts the platform's stand-in server on a free port, points the SDK at it
# and runs example/java's ExampleActivity under Robolectric (mvn -Pexample test) until the first
# video of the playlist plays after its preroll.
set -euo pipefail
cd "$(dirname "$0")/.."
bash tools/install-packages.sh
mkdir -p target
python3 stubs/server/platform_server.py --port 0 > target/example-server.out 2> target/example-server.log &
server=$!
trap 'kill $server' EXIT
until grep -q "listening on " target/example-server.out; do
    kill -0 $server
    sleep 0.2
done
url=$(sed -n 's/^listening on //p' target/example-server.out)
echo "stand-in server: $url"
mvn -B -Pexample test -Dtv.brid.network.baseUrl="$url"
