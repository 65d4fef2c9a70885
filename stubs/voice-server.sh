#!/usr/bin/env bash
# Starts the voice server's stand-in (stubs/server/com/lanveria/stub/voice/VoiceServer.java) on
# 127.0.0.1, port $1 (default 14000). The app finds it through openSpeex's "ip" and "port".
set -euo pipefail
cd "$(dirname "$0")/.."
[ -f target/test-classes/com/lanveria/stub/voice/VoiceServer.class ] || mvn -q test-compile
exec java -cp target/test-classes:target/classes com.lanveria.stub.voice.VoiceServer "$@"
