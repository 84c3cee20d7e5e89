#!/usr/bin/env bash
# Starts the stand-in game with EntityPetMod loaded and reads console lines from standard input.
# Usage: ./play.sh [gameDir] [--dedicated] [--luckperms] [playerName]
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -DskipTests install >&2
exec java -cp "mod/target/classes:$(cat mod/target/classpath.txt)" standin.Main "$@"
