#!/bin/sh
# Starts MariaDB (Debian's mariadb-server) on 127.0.0.1:3306 with the schema in sql/mariadb.sql,
# or reuses a server that is already running there. Database "framework", user fw / fw.
set -e
cd "$(dirname "$0")/.."
DATA=${FW_DB_DIR:-/tmp/framework-mariadb}
SOCK=$DATA/mysqld.sock
if ! mariadb-admin --protocol=tcp -h127.0.0.1 -P3306 -ufw -pfw ping >/dev/null 2>&1; then
  if [ ! -d "$DATA/mysql" ]; then
    mkdir -p "$DATA"
    mariadb-install-db --user=root --datadir="$DATA" --auth-root-authentication-method=socket >/dev/null
  fi
  (mariadbd --user=root --datadir="$DATA" --socket="$SOCK" --bind-address=127.0.0.1 --port=3306 \
     --log-error="$DATA/error.log" --pid-file="$DATA/mysqld.pid" >/dev/null 2>&1 &)
  for i in $(seq 1 60); do
    mariadb-admin --socket="$SOCK" -uroot ping >/dev/null 2>&1 && break
    sleep 1
  done
  mariadb --socket="$SOCK" -uroot -e "CREATE DATABASE IF NOT EXISTS framework DEFAULT CHARACTER SET utf8mb4;
    CREATE USER IF NOT EXISTS 'fw'@'127.0.0.1' IDENTIFIED BY 'fw';
    CREATE USER IF NOT EXISTS 'fw'@'localhost' IDENTIFIED BY 'fw';
    GRANT ALL ON framework.* TO 'fw'@'127.0.0.1'; GRANT ALL ON framework.* TO 'fw'@'localhost';"
fi
mariadb --protocol=tcp -h127.0.0.1 -P3306 -ufw -pfw framework < sql/mariadb.sql
echo "MariaDB ready on 127.0.0.1:3306 (database framework)"
