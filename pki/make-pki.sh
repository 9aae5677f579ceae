#!/usr/bin/env bash
# Makes the sample keys, certificates and CRLs under pki/ with the openssl command (30 years).
# Usage: bash pki/make-pki.sh [part ...]   parts: spdfs lgpki xml (default: all)
# The outputs are committed, so a build or a test never runs this script.
set -euo pipefail
cd "$(dirname "$0")"
DAYS=10958

# [ca] and [ee] (end entity) extension sections shared by the parts' openssl configurations
ext_base() {
  cat <<'CNF'
[ca]
basicConstraints=critical,CA:true
keyUsage=critical,keyCertSign,cRLSign
subjectKeyIdentifier=hash
[ee]
basicConstraints=CA:false
keyUsage=critical,digitalSignature
subjectKeyIdentifier=hash
authorityKeyIdentifier=keyid
CNF
}

# --- spdfs: root CA, slot signer, TSA, trust / certstore / tsacerts folders -------------------
part_spdfs() {
  local t; t=$(mktemp -d)
  { ext_base; cat <<'CNF'
[tsa]
basicConstraints=CA:false
keyUsage=critical,digitalSignature
extendedKeyUsage=critical,timeStamping
subjectKeyIdentifier=hash
authorityKeyIdentifier=keyid
CNF
  } > "$t/ext.cnf"
  mkdir -p trust certstore tsacerts
  openssl req -x509 -newkey rsa:2048 -nodes -keyout root-ca.key -days $DAYS -sha256 \
    -subj "/C=JP/O=Sample PKI/CN=Sample Root CA" -config "$t/ext.cnf" -extensions ca -out "$t/root.pem"
  openssl x509 -in "$t/root.pem" -outform DER -out root-ca.cer
  cp root-ca.cer trust/root-ca.cer
  for n in slot tsa; do
    openssl req -newkey rsa:2048 -nodes -keyout "$t/$n.key" -subj "/C=JP/O=Sample PKI/CN=Sample ${n^^}" -out "$t/$n.csr"
    openssl x509 -req -in "$t/$n.csr" -CA "$t/root.pem" -CAkey root-ca.key -CAcreateserial -days $DAYS -sha256 \
      -extfile "$t/ext.cnf" -extensions $([ $n = slot ] && echo ee || echo tsa) -out "$t/$n.pem"
    openssl pkcs12 -export -inkey "$t/$n.key" -in "$t/$n.pem" -certfile "$t/root.pem" -name $n \
      -passout pass:password -out $n.p12
  done
  openssl x509 -in "$t/tsa.pem" -outform DER -out tsacerts/tsa.cer
  # the root's CRL: no entries, next update as far ahead as the certificates
  touch "$t/index.txt"; echo 01 > "$t/crlnumber"
  cat > "$t/ca.cnf" <<CNF
[ca]
default_ca=d
[d]
database=$t/index.txt
crlnumber=$t/crlnumber
default_md=sha256
crl_extensions=crl_ext
[crl_ext]
authorityKeyIdentifier=keyid
CNF
  openssl ca -batch -gencrl -config "$t/ca.cnf" -keyfile root-ca.key -cert "$t/root.pem" -crldays $DAYS -out "$t/crl.pem"
  openssl crl -in "$t/crl.pem" -outform DER -out certstore/root-ca.crl
  rm -rf "$t"
}

# --- lgpki: see issue 12-15 ---------------------------------------------------------------------
part_lgpki() {
  local t; t=$(mktemp -d)
  mkdir -p lgpki
  { ext_base; cat <<'CNF'
[user]
basicConstraints=CA:false
keyUsage=critical,digitalSignature,nonRepudiation
certificatePolicies=1.2.392.200000.1.1
subjectAltName=email:taro@example.jp
subjectKeyIdentifier=hash
authorityKeyIdentifier=keyid
[plain]
basicConstraints=CA:false
keyUsage=critical,digitalSignature
[corp]
basicConstraints=CA:false
keyUsage=critical,digitalSignature
certificatePolicies=1.2.392.200000.1.1
1.2.392.100300.1.1.3=ASN1:SEQUENCE:rci
[rci]
f0=EXP:0,FORMAT:UTF8,UTF8:株式会社テスト
f1=EXP:1,FORMAT:UTF8,UTF8:0100-01-000001
f2=EXP:2,FORMAT:UTF8,UTF8:東京都千代田区霞が関一丁目1番1号
f3=EXP:3,FORMAT:UTF8,UTF8:山田太郎
f4=EXP:4,FORMAT:UTF8,UTF8:代表取締役
f6=EXP:6,FORMAT:UTF8,UTF8:東京法務局
CNF
  } > "$t/ext.cnf"
  openssl req -x509 -newkey rsa:2048 -nodes -keyout lgpki/ca.key -days $DAYS -sha256 \
    -subj "/C=JP/O=LGPKI/OU=Test CA" -config "$t/ext.cnf" -extensions ca -out lgpki/ca.pem
  openssl req -x509 -newkey rsa:2048 -nodes -keyout lgpki/other-ca.key -days $DAYS -sha256 \
    -subj "/C=JP/O=Other PKI/OU=Other CA" -config "$t/ext.cnf" -extensions ca -out lgpki/other-ca.pem
  openssl req -newkey rsa:2048 -nodes -keyout lgpki/user.key -subj "/C=JP/O=LGPKI/OU=Test City/CN=Taro" -out "$t/user.csr"
  openssl x509 -req -in "$t/user.csr" -CA lgpki/ca.pem -CAkey lgpki/ca.key -set_serial 0x1001 -days $DAYS -sha256 \
    -extfile "$t/ext.cnf" -extensions user -out lgpki/user.pem
  openssl pkcs12 -export -inkey lgpki/user.key -in lgpki/user.pem -certfile lgpki/ca.pem -name user \
    -passout pass:p12pass -out lgpki/user.p12
  openssl req -utf8 -newkey rsa:2048 -nodes -keyout lgpki/corp.key -subj "/C=JP/O=株式会社テスト/CN=Corp" -out "$t/corp.csr"
  openssl x509 -req -in "$t/corp.csr" -CA lgpki/ca.pem -CAkey lgpki/ca.key -set_serial 0x1002 -days $DAYS -sha256 \
    -extfile "$t/ext.cnf" -extensions corp -out lgpki/corp.pem
  # the expired certificate: openssl ca with a validity wholly in the past
  touch "$t/index.txt"; echo 1003 > "$t/serial"
  cat > "$t/ca.cnf" <<CNF
[ca]
default_ca=d
[d]
database=$t/index.txt
serial=$t/serial
new_certs_dir=$t
default_md=sha256
policy=any
copy_extensions=none
[any]
countryName=optional
organizationName=optional
organizationalUnitName=optional
commonName=supplied
CNF
  openssl req -newkey rsa:2048 -nodes -keyout lgpki/expired.key -subj "/C=JP/O=LGPKI/OU=Test City/CN=Expired" -out "$t/exp.csr"
  openssl ca -batch -notext -config "$t/ca.cnf" -keyfile lgpki/ca.key -cert lgpki/ca.pem -in "$t/exp.csr" \
    -startdate 20000101000000Z -enddate 20010101000000Z -extfile "$t/ext.cnf" -extensions plain -out lgpki/expired.pem
  rm -rf "$t"
}

# --- xml: CA, signer and verifier .p12 (password secret) under xml/, see issue 17-18 ------------
part_xml() {
  local t; t=$(mktemp -d)
  ext_base > "$t/ext.cnf"
  mkdir -p xml
  openssl req -x509 -newkey rsa:2048 -nodes -keyout "$t/ca.key" -days $DAYS -sha256 \
    -subj "/C=JP/O=Sample PKI/CN=Sample XML CA" -config "$t/ext.cnf" -extensions ca -out "$t/ca.pem"
  openssl x509 -in "$t/ca.pem" -outform DER -out xml/ca.cer
  for n in signer verifier; do
    openssl req -newkey rsa:2048 -nodes -keyout "$t/$n.key" -subj "/C=JP/O=Sample PKI/CN=Sample XML ${n^}" -out "$t/$n.csr"
    openssl x509 -req -in "$t/$n.csr" -CA "$t/ca.pem" -CAkey "$t/ca.key" -CAcreateserial -days $DAYS -sha256 \
      -extfile "$t/ext.cnf" -extensions ee -out "$t/$n.pem"
    openssl pkcs12 -export -inkey "$t/$n.key" -in "$t/$n.pem" -certfile "$t/ca.pem" -name $n \
      -passout pass:secret -out xml/$n.p12
  done
  rm -rf "$t"
}

for p in ${*:-spdfs lgpki xml}; do
  "part_$p"
done
