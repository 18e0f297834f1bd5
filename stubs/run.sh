#!/usr/bin/env bash
# Starts the stand-in game with this project's agent jar, after the build (mvn -B verify).
#   stubs/run.sh vanilla   agent jar after -javaagent (the JVM agent start)
#   stubs/run.sh fabric    agent jar and the Fabric stand-in on the classpath (the Fabric mod start)
# First the Modrinth/skin stand-in server starts on a free loopback port with the sample catalog,
# then the game in the run folder ($INEMO_RUN_DIR, default ./run) with the settings that point
# the network helper at that server. Extra JVM options come from $JAVA_OPTS. Needs an X display.
# The server stops when the game ends.
set -euo pipefail
mode=${1:-}
root=$(cd "$(dirname "$0")/.." && pwd)
run=${INEMO_RUN_DIR:-$root/run}
version=26.3.0
agent=$root/target/inemo-core-$version.jar
game="$root/stubs/minecraft/target/inemo-standin-minecraft-$version.jar:$root/stubs/minecraft/target/lib/*"
fabric=$root/stubs/fabric/target/inemo-standin-fabric-$version.jar
server="$root/stubs/modrinth/target/inemo-standin-modrinth-$version.jar:$root/stubs/modrinth/target/lib/*"

case $mode in
    vanilla) start=(-javaagent:"$agent" -cp "$game") ;;
    fabric) start=(-cp "$game:$fabric:$agent") ;;
    *) echo "usage: stubs/run.sh vanilla|fabric" >&2; exit 2 ;;
esac
for jar in "$agent" "$fabric" "${game%%:*}" "${server%%:*}"; do
    [ -f "$jar" ] || { echo "missing $jar: build first with mvn -B verify" >&2; exit 1; }
done
[ -n "${DISPLAY:-}" ] || { echo "the game needs an X display (DISPLAY is not set)" >&2; exit 1; }

mkdir -p "$run"
log=$run/modrinth-standin.log
java -cp "$server" standin.ModrinthStandInServer "$root/stubs/modrinth/catalog" 0 > "$log" 2>&1 &
server_pid=$!
game_pid=
trap 'kill $server_pid $game_pid 2>/dev/null || true' EXIT
trap 'exit 143' TERM INT
port=
for _ in $(seq 100); do
    port=$(sed -n 's/.*listening on 127\.0\.0\.1:\([0-9]*\).*/\1/p' "$log")
    [ -n "$port" ] && break
    sleep 0.1
done
[ -n "$port" ] || { echo "the Modrinth stand-in did not start:" >&2; cat "$log" >&2; exit 1; }
echo "[run.sh] Modrinth stand-in on 127.0.0.1:$port, game folder $run"

cd "$run"
# shellcheck disable=SC2086
java -Dinemo.modrinth.api="http://127.0.0.1:$port/v2" -Dinemo.skins.url="http://127.0.0.1:$port/skins/" \
    ${JAVA_OPTS:-} "${start[@]}" net.minecraft.client.main.Main &
game_pid=$!
wait $game_pid
