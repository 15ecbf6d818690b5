#!/usr/bin/env python3
"""Stand-in for every server the program talks to, in one process on 127.0.0.1.

HTTPS (default 443): the project API (api.vpnapp.example), the client API behind client certificates
(master.vpnapp.example), Firebase installations and remote config, DoH (/dns-query on every name), VLESS
subscriptions (subs.vpnapp.example), web pages with favicons for any other name. Plain HTTP (default 80):
the probe URLs, pages and favicons. Plain DNS on UDP and TCP (default 53). The proxy nodes: bootstrap
nodes and VLESS nodes that take the VLESS requests of stubs/bin/xray.exe and connect to the (local)
target. Sign-in codes are printed here. The wire contract is /tmp/tools/API.md.

Ports: STUBS_HTTPS_PORT, STUBS_HTTP_PORT, STUBS_DNS_PORT, STUBS_BOOTSTRAP_NODE_PORTS, STUBS_VLESS_NODE_PORTS
(comma lists), STUBS_DEAD_NODE_PORT; each unset one is its default plus --port-offset / STUBS_PORT_OFFSET.
Other settings: DEVICE_LIMIT (3), SESSION_TTL_SECONDS (3600), STUBS_STATE_FILE, STUBS_APP_VERSIONS.
Tests only: with STUBS_TEST_MODE=1 (set by surefire for the tests' own server), `POST
https://api.vpnapp.example/test/region-access {"email"}` lets that account (a test's own) reach /v1/regions and
connect until the server stops; billing and the profile still answer unpaid.
"""
import argparse
import base64
import json
import os
import re
import secrets
import socketserver
import ssl
import struct
import subprocess
import sys
import tempfile
import threading
import uuid
import zlib
from datetime import datetime, timedelta, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, urlsplit

sys.path.insert(0, os.path.join(os.path.dirname(os.path.dirname(os.path.abspath(__file__))), "lib"))
import stubnet  # noqa: E402

STUBS = stubnet.STUBS_DIR
PKI = stubnet.PKI_DIR
BOOTSTRAP_DOMAIN = "bootstrap.vpnapp.example"
# The id that bootstrap outbounds carry: BootstrapProxyConfigBuilder merges it into each outbound's settings
BOOTSTRAP_ID = "00000000-0000-0000-0000-000000000000"
DEVICE_LIMIT = int(os.environ.get("DEVICE_LIMIT") or 3)
SESSION_TTL = int(os.environ.get("SESSION_TTL_SECONDS") or 3600)
CODE_TTL = 600
EMAIL_RE = re.compile(r"^[^@\s]+@[^@\s]+\.[A-Za-z]{2,}$")
SUB_NAMESPACE = uuid.UUID("6f1c1f52-5d43-4a52-9d3e-3f0c6c1d2b11")
# Regions: code, name, flag and the city of its node; the last one runs on the dead node
REGIONS = [("nl", "Netherlands", "🇳🇱", "Amsterdam"), ("de", "Germany", "🇩🇪", "Frankfurt"),
           ("fi", "Finland", "🇫🇮", "Helsinki"), ("jp", "Japan", "🇯🇵", "Tokyo")]

PLANS = [
    {"productId": "pro_1m", "displayName": "Pro, 1 month", "description": "All regions, no limits",
     "price": 4.99, "currencySymbol": "$", "displayPrice": "$4.99", "discountPercentage": None,
     "subscriptionPeriod": "P1M"},
    {"productId": "pro_6m", "displayName": "Pro, 6 months", "description": "All regions, no limits",
     "price": 23.94, "currencySymbol": "$", "displayPrice": "$23.94", "discountPercentage": 20,
     "subscriptionPeriod": "P6M"},
    {"productId": "pro_1y", "displayName": "Pro, 1 year", "description": "All regions, no limits",
     "price": 35.88, "currencySymbol": "$", "displayPrice": "$35.88", "discountPercentage": 40,
     "subscriptionPeriod": "P1Y"},
]


class ApiError(Exception):
    def __init__(self, status, code, message):
        super().__init__(message)
        self.status, self.code, self.message = status, code, message


def now():
    return datetime.now(timezone.utc)


def iso(t):
    return t.strftime("%Y-%m-%dT%H:%M:%SZ")


class State:
    """Accounts, tokens, Firebase installations, VPN sessions and node traffic, kept in a JSON file."""

    def __init__(self, path):
        self.path, self.lock = path, threading.RLock()
        self.codes = {}  # sign-in session uuid -> {email, code, expires}
        data = {}
        if os.path.exists(path):
            with open(path, encoding="utf-8") as f:
                data = json.load(f)
        self.users = data.get("users", {})  # email -> {uuid, email}
        self.tokens = data.get("tokens", {})  # token -> email
        self.fids = set(data.get("fids", []))
        self.sessions = data.get("sessions", {})  # vpn session uuid -> {email, nodeKey, expiration}
        self.subscriptions = data.get("subscriptions", {})  # subscription user id -> name
        self.traffic = data.get("traffic", {})  # node user id -> bytes

    def save(self):
        with self.lock:
            os.makedirs(os.path.dirname(self.path), exist_ok=True)
            tmp = self.path + ".tmp"
            with open(tmp, "w", encoding="utf-8") as f:
                json.dump({"users": self.users, "tokens": self.tokens, "fids": sorted(self.fids),
                           "sessions": self.sessions, "subscriptions": self.subscriptions,
                           "traffic": self.traffic}, f, indent=1)
            os.replace(tmp, self.path)

    def user_by_uuid(self, user_uuid):
        return next((u for u in self.users.values() if u["uuid"] == user_uuid), None)

    def accepts(self, user_id):
        """Whether the VLESS nodes take this id: a user's, a live VPN session's or a subscription's."""
        with self.lock:
            if user_id in self.subscriptions or self.user_by_uuid(user_id):
                return True
            session = self.sessions.get(user_id)
            return bool(session) and session["expiration"] > iso(now())

    def add_traffic(self, user_id, count):
        with self.lock:
            self.traffic[user_id] = self.traffic.get(user_id, 0) + count


def issue_client_certificate(common_name):
    """A client certificate (CN = user uuid) signed by the stubs' CA; PKCS#8 RSA key, both PEM."""
    with tempfile.TemporaryDirectory() as d:
        key, csr, crt, ext = (os.path.join(d, n) for n in ("key.pem", "req.csr", "crt.pem", "ext.cnf"))
        with open(ext, "w") as f:
            f.write("basicConstraints=CA:FALSE\nkeyUsage=digitalSignature,keyEncipherment\nextendedKeyUsage=clientAuth\n")
        subprocess.run(["openssl", "req", "-new", "-newkey", "rsa:2048", "-nodes", "-subj", f"/CN={common_name}",
                        "-keyout", key, "-out", csr], check=True, capture_output=True)
        subprocess.run(["openssl", "x509", "-req", "-in", csr, "-CA", os.path.join(PKI, "ca.pem"),
                        "-CAkey", os.path.join(PKI, "ca.key"), "-set_serial", str(secrets.randbits(63)),
                        "-days", "365", "-sha256", "-extfile", ext, "-out", crt], check=True, capture_output=True)
        with open(crt) as c, open(key) as k:
            return c.read(), k.read()


def favicon_png(host):
    """A 16x16 PNG in a colour taken from the host name."""
    r, g, b = zlib.crc32(host.encode()).to_bytes(4, "big")[:3]
    raw = b"".join(b"\x00" + bytes([r, g, b, 255]) * 16 for _ in range(16))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))

    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 16, 16, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


class Stubs:
    def __init__(self, ports, state):
        self.ports, self.state = ports, state
        # E-mails a test let reach the regions (POST /test/region-access); kept in memory only
        self.region_testers = set()

    # ---- data derived from the running nodes ----
    def bootstrap_outbounds(self):
        return {"bootstrap": [
            {"protocol": "vless",
             "settings": {"address": "127.0.0.1", "port": port, "encryption": "none"},
             "streamSettings": {"network": "tcp", "security": "none"}}
            for port in self.ports["bootstrap_nodes"]]}

    def txt_records(self):
        text = base64.b64encode(json.dumps(self.bootstrap_outbounds()).encode()).decode()
        return {BOOTSTRAP_DOMAIN: text}

    def named_nodes(self):
        """(region, city, port, alive) of every node."""
        ports = self.ports["vless_nodes"][:len(REGIONS) - 1] + [self.ports["dead_node"]]
        return [(region, region[3], port, port != self.ports["dead_node"]) for region, port in zip(REGIONS, ports)]

    def regions(self, user):
        return [{"code": code, "name": name, "flag": flag, "nodeKey": f"{code}-{city.lower()}", "available": alive,
                 "nodes": [{"host": "127.0.0.1", "port": port, "uuid": user["uuid"]}]}
                for (code, name, flag, _), city, port, alive in self.named_nodes()]

    # ---- project API ----
    def user_for(self, headers):
        auth = headers.get("Authorization", "")
        token = auth[7:].strip() if auth.startswith("Bearer ") else ""
        with self.state.lock:
            email = self.state.tokens.get(token)
            if not email:
                raise ApiError(401, "unauthorized", "Sign in again")
            return self.state.users[email], token

    def profile(self, user):
        with self.state.lock:
            ids = [user["uuid"]] + [s for s, v in self.state.sessions.items() if v["email"] == user["email"]]
            used = sum(self.state.traffic.get(i, 0) for i in ids)
        return {"userUuid": user["uuid"], "email": user["email"],
                "accountStatus": "banned" if user["email"].startswith("banned") else "active",
                "subscriptionStatus": None, "subscriptionExpiresAt": None, "tariff": None,
                "dataConsumption": {"totalUsedGb": round(used / 1e9, 3)}}

    def require_subscriber(self, user):
        # Billing here never completes a purchase, so no account holds a subscription; only an
        # account a test named itself reaches the regions (its profile still answers unpaid)
        if user["email"] in self.region_testers:
            return
        if self.profile(user)["subscriptionStatus"] is None:
            raise ApiError(402, "subscription_required", "A subscription is required")

    def api(self, method, path, body, headers):
        st = self.state
        if (method, path) == ("POST", "/v1/auth/email"):
            email = str(body.get("email") or "").strip()
            if not EMAIL_RE.match(email):
                raise ApiError(400, "invalid_email", "Enter a valid e-mail")
            sid, code = str(uuid.uuid4()), f"{secrets.randbelow(10 ** 6):06d}"
            with st.lock:
                st.codes[sid] = {"email": email.lower(), "code": code, "expires": now() + timedelta(seconds=CODE_TTL)}
            print(f"CODE for {email}: {code} (session {sid})", flush=True)
            return {"sessionUuid": sid}
        if (method, path) == ("POST", "/v1/auth/code"):
            sid, code = str(body.get("sessionUuid") or ""), str(body.get("code") or "")
            with st.lock:
                pending = st.codes.get(sid)
                if not pending or pending["expires"] < now() or not secrets.compare_digest(pending["code"], code):
                    raise ApiError(400, "invalid_code", "The code is wrong or has expired")
                email = pending["email"]
                if sum(1 for e in st.tokens.values() if e == email) >= DEVICE_LIMIT:
                    raise ApiError(403, "device_limit_exceeded", f"This account is signed in on {DEVICE_LIMIT} devices")
                user = st.users.setdefault(email, {"uuid": str(uuid.uuid4()), "email": email})
                del st.codes[sid]
            cert, key = issue_client_certificate(user["uuid"])
            token = secrets.token_urlsafe(32)
            with st.lock:
                st.tokens[token] = email
                st.save()
            return {"token": token, "certificatePem": cert, "privateKeyPem": key}
        if (method, path) == ("POST", "/test/region-access"):
            # Test-only switch: answered only for the tests' own server (STUBS_TEST_MODE=1, set by surefire)
            if os.environ.get("STUBS_TEST_MODE") != "1":
                raise ApiError(404, "not_found", "Not found")
            with st.lock:
                self.region_testers.add(str(body.get("email") or "").strip().lower())
            return {}
        user, token = self.user_for(headers)
        if (method, path) == ("POST", "/v1/auth/logout"):
            with st.lock:
                st.tokens.pop(token, None)
                st.save()
            return {}
        if (method, path) == ("GET", "/v1/profile"):
            return self.profile(user)
        if (method, path) == ("GET", "/v1/plans"):
            return PLANS
        if (method, path) == ("GET", "/v1/tariff"):
            return None
        if (method, path) == ("POST", "/v1/purchases"):
            if not any(p["productId"] == body.get("productId") for p in PLANS):
                raise ApiError(404, "not_found", "No such product")
            return {"status": "unpaid"}
        if (method, path) == ("POST", "/v1/purchases/acknowledge"):
            raise ApiError(402, "purchase_not_paid", "The purchase is not paid")
        if (method, path) == ("POST", "/v1/promocode"):
            raise ApiError(400, "promocode_invalid", "This promo code is not valid")
        if (method, path) == ("GET", "/v1/regions"):
            self.require_subscriber(user)
            return self.regions(user)
        m = re.fullmatch(r"/v1/regions/([^/]+)/connect", path)
        if method == "POST" and m:
            self.require_subscriber(user)
            region = next((r for r in self.regions(user) if r["code"] == m.group(1)), None)
            if not region or not region["available"]:
                raise ApiError(404, "not_found", "No such region")
            node = region["nodes"][0]
            session = {"uuid": str(uuid.uuid4()), "expiration": iso(now() + timedelta(seconds=SESSION_TTL))}
            with st.lock:
                st.sessions[session["uuid"]] = {"email": user["email"], "nodeKey": region["nodeKey"],
                                                "expiration": session["expiration"]}
                st.save()
            outbound = {"tag": "proxy", "protocol": "vless",
                        "settings": {"vnext": [{"address": node["host"], "port": node["port"],
                                                "users": [{"id": session["uuid"], "encryption": "none"}]}]},
                        "streamSettings": {"network": "tcp", "security": "none"}}
            return {"nodeIp": node["host"], "xrayConfig": {"outbounds": [outbound], "dns": {"servers": ["127.0.0.1"]}},
                    "session": session}
        raise ApiError(404, "not_found", f"No route {method} {path}")

    def master(self, method, path, body, peer_cert):
        if (method, path) != ("POST", "/v1/session/refresh"):
            raise ApiError(404, "not_found", f"No route {method} {path}")
        subject = dict(x[0] for x in (peer_cert or {}).get("subject", ()))
        user = self.state.user_by_uuid(subject.get("commonName", ""))
        if not user:
            raise ApiError(401, "session_unauthorized", "A valid client certificate is required")
        node_key = str(body.get("nodeKey") or "")
        if not node_key or not body.get("domain"):
            raise ApiError(400, "unknown_error", "domain and nodeKey are required")
        expiration = iso(now() + timedelta(seconds=SESSION_TTL))
        with self.state.lock:
            for s in self.state.sessions.values():
                if s["email"] == user["email"] and s["nodeKey"] == node_key:
                    s["expiration"] = expiration
            self.state.save()
        return {"expiration": expiration}

    # ---- Firebase ----
    def firebase(self, host, method, path, query, body, headers):
        m = re.fullmatch(r"/v1/projects/([^/]+)/(installations|namespaces/firebase:fetch)", path)
        key = headers.get("x-goog-api-key") or query.get("key", [""])[0]
        if method != "POST" or not m or (host.startswith("firebaseinstallations") != (m.group(2) == "installations")):
            return 404, {"error": {"code": 404, "message": "Not found", "status": "NOT_FOUND"}}
        if not key:
            return 403, {"error": {"code": 403, "message": "API key missing", "status": "PERMISSION_DENIED"}}
        if m.group(2) == "installations":
            fid = "c" + base64.urlsafe_b64encode(secrets.token_bytes(16)).decode()[:21]
            with self.state.lock:
                self.state.fids.add(fid)
                self.state.save()
            token = secrets.token_urlsafe(24)
            return 200, {"name": f"projects/{m.group(1)}/installations/{fid}", "fid": fid, "refreshToken": token,
                         "authToken": {"token": token, "expiresIn": "604800s"}}
        if body.get("app_instance_id") not in self.state.fids:
            return 404, {"error": {"code": 404, "message": "Installation not found", "status": "NOT_FOUND"}}
        path = os.environ.get("STUBS_APP_VERSIONS") or os.path.join(STUBS, "app_versions.json")
        try:
            with open(path, encoding="utf-8") as f:
                text = f.read().strip()
        except OSError:
            return 200, {"state": "NO_TEMPLATE"}
        return 200, {"entries": {"app_versions": text}, "state": "UPDATE",
                     "templateVersion": str(int(os.path.getmtime(path)))}

    # ---- subscriptions ----
    def subscription(self, name):
        if not re.fullmatch(r"[A-Za-z0-9_-]+", name):
            return None
        user_id = str(uuid.uuid5(SUB_NAMESPACE, name))
        with self.state.lock:
            if self.state.subscriptions.get(user_id) != name:
                self.state.subscriptions[user_id] = name
                self.state.save()
        links = [f"vless://{user_id}@127.0.0.1:{port}?encryption=none&security=none&type=tcp#{quote(label)}"
                 for _, label, port, _ in self.named_nodes()]
        return base64.b64encode("\n".join(links).encode())


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "stubs"
    stubs: Stubs = None

    def log_message(self, fmt, *args):
        pass

    def reply(self, status, body, content_type="application/json"):
        if not isinstance(body, bytes):
            body = json.dumps(body, ensure_ascii=False).encode()
        self.send_response(status)
        if status != 204:
            self.send_header("Content-Type", content_type)
            self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if self.command != "HEAD" and status != 204:
            self.wfile.write(body)

    def do_GET(self):
        self.dispatch()

    do_POST = do_HEAD = do_PUT = do_DELETE = do_GET

    def dispatch(self):
        host = (self.headers.get("Host") or "").rsplit(":", 1)[0].lower()
        url = urlsplit(self.path)
        path, query = url.path, parse_qs(url.query)
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        tls = isinstance(self.connection, ssl.SSLSocket)
        try:
            body = json.loads(raw) if raw and "dns-message" not in (self.headers.get("Content-Type") or "") else {}
        except ValueError:
            body = {}
        body = body if isinstance(body, dict) else {}
        try:
            status, payload, kind = 200, None, "application/json"
            if tls and host == "api.vpnapp.example":
                payload = self.stubs.api(self.command, path, body, self.headers)
            elif tls and host == "master.vpnapp.example":
                payload = self.stubs.master(self.command, path, body, self.connection.getpeercert())
            elif tls and host.endswith(".googleapis.com"):
                status, payload = self.stubs.firebase(host, self.command, path, query, body, self.headers)
            elif tls and path == "/dns-query":
                packet = raw if self.command == "POST" else base64.urlsafe_b64decode(
                    query.get("dns", [""])[0] + "=" * (-len(query.get("dns", [""])[0]) % 4))
                payload, kind = stubnet.answer_dns(packet, self.stubs.txt_records()), "application/dns-message"
            elif tls and host == "subs.vpnapp.example" and path.startswith("/sub/"):
                links = self.stubs.subscription(path[5:]) if path != "/sub/not-a-subscription" else None
                payload, kind = ((links, "text/plain") if links
                                 else (self.page(host, "Not a subscription"), "text/html; charset=utf-8"))
            elif path in ("/generate_204", "/client/ping"):
                status, payload = 204, b""
            elif path == "/favicon.ico":
                payload, kind = favicon_png(host), "image/png"
            elif path == "/" or path.endswith(".html"):
                payload, kind = self.page(host, host), "text/html; charset=utf-8"
            else:
                raise ApiError(404, "not_found", f"No route {self.command} {host}{path}")
            if host.endswith(("vpnapp.example", "googleapis.com")) or path == "/dns-query":
                print(f"{self.command} {host}{path} -> {status}", flush=True)
            self.reply(status, payload, kind)
        except ApiError as e:
            print(f"{self.command} {host}{path} -> {e.status} {e.code}", flush=True)
            self.reply(e.status, {"code": e.code, "message": e.message})
        except Exception as e:  # noqa: BLE001 - a stand-in answers every failure with unknown_error
            print(f"{self.command} {host}{path} -> 500 {e!r}", flush=True)
            self.reply(500, {"code": "unknown_error", "message": str(e)})

    @staticmethod
    def page(host, title):
        return (f"<!doctype html><html><head><title>{title}</title><link rel=\"icon\" href=\"/favicon.ico\">"
                f"</head><body><h1>{title}</h1><p>Local stand-in page of {host}.</p></body></html>").encode()


class HttpServer(ThreadingHTTPServer):
    daemon_threads = True
    context = None

    def finish_request(self, request, client_address):
        if self.context is None:
            return super().finish_request(request, client_address)
        request.settimeout(30)
        try:
            conn = self.context.wrap_socket(request, server_side=True)
        except (ssl.SSLError, OSError):
            return
        try:
            conn.settimeout(None)
            self.RequestHandlerClass(conn, client_address, self)
        finally:
            conn.close()


class NodeHandler(socketserver.BaseRequestHandler):
    """A proxy node: one VLESS request (TCP), then the bytes both ways to the local target."""

    def handle(self):
        sock = self.request
        sock.settimeout(15)
        try:
            user_id, command, host, port = stubnet.read_vless_request(sock)
        except (OSError, EOFError, ValueError):
            return
        allowed = (user_id == BOOTSTRAP_ID) if self.server.bootstrap else self.server.state.accepts(user_id)
        if not allowed or command != 1:
            print(f"node {self.server.server_address[1]}: refused id {user_id} (command {command})", flush=True)
            return
        try:
            upstream = stubnet.open_local(host, port)
        except OSError as e:
            print(f"node {self.server.server_address[1]}: {host}:{port}: {e}", flush=True)
            return
        sock.settimeout(None)
        sock.sendall(b"\x00\x00")
        count = (lambda n: self.server.state.add_traffic(user_id, n))
        stubnet.relay(sock, upstream, count, count)


class NodeServer(socketserver.ThreadingTCPServer):
    daemon_threads = allow_reuse_address = True


class DnsUdp(socketserver.ThreadingUDPServer):
    daemon_threads = allow_reuse_address = True


class DnsUdpHandler(socketserver.BaseRequestHandler):
    def handle(self):
        packet, sock = self.request
        try:
            sock.sendto(stubnet.answer_dns(packet, self.server.stubs.txt_records()), self.client_address)
        except (ValueError, IndexError, struct.error):
            pass


class DnsTcp(socketserver.ThreadingTCPServer):
    daemon_threads = allow_reuse_address = True


class DnsTcpHandler(socketserver.BaseRequestHandler):
    def handle(self):
        try:
            while True:
                length, = struct.unpack(">H", stubnet.recv_exact(self.request, 2))
                answer = stubnet.answer_dns(stubnet.recv_exact(self.request, length), self.server.stubs.txt_records())
                self.request.sendall(struct.pack(">H", len(answer)) + answer)
        except (OSError, EOFError, ValueError, IndexError, struct.error):
            pass


def main():
    parser = argparse.ArgumentParser(description=__doc__.split("\n")[0])
    parser.add_argument("--port-offset", type=int, default=int(os.environ.get("STUBS_PORT_OFFSET") or 0))
    args = parser.parse_args()
    off = stubnet.PORT_OFFSET = args.port_offset

    def port(name, default):
        return int(os.environ[name]) if os.environ.get(name) else default + off

    def ports(name, defaults):
        return ([int(p) for p in os.environ[name].split(",")] if os.environ.get(name)
                else [p + off for p in defaults])

    cfg = {"https": port("STUBS_HTTPS_PORT", 443), "http": port("STUBS_HTTP_PORT", 80),
           "dns": port("STUBS_DNS_PORT", 53), "bootstrap_nodes": ports("STUBS_BOOTSTRAP_NODE_PORTS", [10443, 10444]),
           "vless_nodes": ports("STUBS_VLESS_NODE_PORTS", [10501, 10502, 10503]),
           "dead_node": port("STUBS_DEAD_NODE_PORT", 10509)}
    state = State(os.environ.get("STUBS_STATE_FILE") or os.path.join(STUBS, ".state", "server.json"))
    Handler.stubs = stubs = Stubs(cfg, state)

    context = ssl.create_default_context(ssl.Purpose.CLIENT_AUTH, cafile=os.path.join(PKI, "ca.pem"))
    context.load_cert_chain(os.path.join(PKI, "server.pem"), os.path.join(PKI, "server.key"))
    context.verify_mode = ssl.CERT_OPTIONAL  # the client API checks the certificate itself

    servers = []
    https = HttpServer(("127.0.0.1", cfg["https"]), Handler)
    https.context = context
    servers += [https, HttpServer(("127.0.0.1", cfg["http"]), Handler)]
    for p in cfg["bootstrap_nodes"] + cfg["vless_nodes"]:
        node = NodeServer(("127.0.0.1", p), NodeHandler)
        node.state, node.bootstrap = state, p in cfg["bootstrap_nodes"]
        servers.append(node)
    for cls, handler in ((DnsUdp, DnsUdpHandler), (DnsTcp, DnsTcpHandler)):
        dns = cls(("127.0.0.1", cfg["dns"]), handler)
        dns.stubs = stubs
        servers.append(dns)
    for s in servers:
        threading.Thread(target=s.serve_forever, daemon=True).start()
    print(f"stubs server: https {cfg['https']}, http {cfg['http']}, dns {cfg['dns']} (udp+tcp), bootstrap nodes "
          f"{cfg['bootstrap_nodes']}, vless nodes {cfg['vless_nodes']} (dead {cfg['dead_node']})", flush=True)
    print("READY", flush=True)
    try:
        threading.Event().wait()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
