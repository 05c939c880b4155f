#!/bin/bash
# Starts the program under Robolectric: the account server stand-in on loopback (port 18080, the
# host that src/main/assets/common.properties points the SDK at), then the launcher activity
# through the manifest (AppActivityTest). The Lua side's stand-in prints each event it receives.
set -e
cd "$(dirname "$0")/.."
mvn -B -q test-compile
java -cp target/test-classes server.AccountServer 18080 &
SERVER=$!
trap 'kill $SERVER' EXIT
mvn -B test -Dtest=AppActivityTest -Dsurefire.failIfNoSpecifiedTests=false | grep -E '^\[lua\]|Tests run:|BUILD'
