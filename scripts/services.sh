#!/bin/bash
# Installs when missing, and starts, what the server and its tests need: Redis, MariaDB
# (database eco, user eco) and the vendor stand-in on 127.0.0.1:18080. Safe to run twice.
set -e
cd "$(dirname "$0")/.."

if ! command -v redis-server >/dev/null || [ ! -x /usr/sbin/mariadbd ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq redis-server mariadb-server
fi

redis-cli ping >/dev/null 2>&1 || redis-server --daemonize yes
mariadb-admin ping >/dev/null 2>&1 || service mariadb start
mariadb -e "CREATE DATABASE IF NOT EXISTS eco;
            CREATE USER IF NOT EXISTS 'eco'@'localhost' IDENTIFIED BY 'eco';
            GRANT ALL ON eco.* TO 'eco'@'localhost';"

port_open() { (echo >/dev/tcp/127.0.0.1/18080) 2>/dev/null; }
if ! port_open; then
    nohup python3 stubs/hlw_vendor.py 18080 >stubs/hlw_vendor.log 2>&1 &
    for _ in $(seq 50); do port_open && break; sleep 0.2; done
fi
port_open
