#!/usr/bin/env bash
# Installs MariaDB from Debian's packages when missing, starts it, and creates the cuttopack
# database and its user (the ones application.properties names).
set -e
if [ ! -x /usr/sbin/mariadbd ]; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
    service mariadb start
fi
mariadb -e "CREATE DATABASE IF NOT EXISTS cuttopack;
CREATE USER IF NOT EXISTS 'cuttopack'@'localhost' IDENTIFIED BY 'cuttopack';
GRANT ALL PRIVILEGES ON cuttopack.* TO 'cuttopack'@'localhost';"
