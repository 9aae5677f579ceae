#!/usr/bin/env bash
# Makes the sample keys, certificates and CRLs under pki/ with the openssl command (30 years).
# Usage: bash pki/make-pki.sh [part ...]   parts: spdfs lgpki xml (default: all)
# The outputs are committed, so a build or a test never runs this script.
set -euo pipefail
cd "$(dirname "$0")"
DAYS=10958

# --- spdfs: root CA, slot signer, TSA, trust / certstore / tsacerts folders -------------------
part_spdfs() {
  local t; t=$(mktemp -d)
  cat > "$t/ext.cnf" <<'CNF'
[ca]
basicConstraints=critical,CA:true
keyUsage=critical,keyCertSign,cRLSign
subjectKeyIdentifier=hash
[signer]
basicConstraints=CA:false
keyUsage=critical,digitalSignature
subjectKeyIdentifier=hash
authorityKeyIdentifier=keyid
[tsa]
basicConstraints=CA:false
keyUsage=critical,digitalSignature
extendedKeyUsage=critical,timeStamping
subjectKeyIdentifier=hash
authorityKeyIdentifier=keyid
[crl]
authorityKeyIdentifier=keyid
CNF
  mkdir -p trust certstore tsacerts
  openssl req -x509 -newkey rsa:2048 -nodes -keyout root-ca.key -days $DAYS -sha256 \
    -subj "/C=JP/O=Sample PKI/CN=Sample Root CA" -config "$t/ext.cnf" -extensions ca -out "$t/root.pem"
  openssl x509 -in "$t/root.pem" -outform DER -out root-ca.cer
  cp root-ca.cer trust/root-ca.cer
  for n in slot tsa; do
    openssl req -newkey rsa:2048 -nodes -keyout "$t/$n.key" -subj "/C=JP/O=Sample PKI/CN=Sample ${n^^}" -out "$t/$n.csr"
    openssl x509 -req -in "$t/$n.csr" -CA "$t/root.pem" -CAkey root-ca.key -CAcreateserial -days $DAYS -sha256 \
      -extfile "$t/ext.cnf" -extensions $([ $n = slot ] && echo signer || echo tsa) -out "$t/$n.pem"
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
  :
}

# --- xml: CA, signer and verifier .p12 (password secret) under xml/, see issue 17-18 ------------
part_xml() {
  local t; t=$(mktemp -d)
  cat > "$t/ext.cnf" <<'CNF'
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
