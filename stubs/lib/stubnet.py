"""Network helpers shared by the stand-ins (stubs/server/server.py, stubs/bin/xray.exe).

Name resolution through stubs/hosts only, a guard that lets connections reach 127.0.0.0/8 and
nothing else, the VLESS request header that the xray stand-in sends to the stub nodes, a
byte-counting relay and plain DNS messages.
"""
import ipaddress
import os
import socket
import struct
import threading
import uuid as uuidlib

STUBS_DIR = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
HOSTS_FILE = os.environ.get("STUBS_HOSTS_FILE") or os.path.join(STUBS_DIR, "hosts")
PKI_DIR = os.path.join(STUBS_DIR, ".pki")
CA_FILE = os.path.join(PKI_DIR, "ca.pem")
# With STUBS_PORT_OFFSET set, the server listens on 80/443/53 + offset; connections to those
# well-known ports on 127.0.0.0/8 are moved by the same offset.
PORT_OFFSET = int(os.environ.get("STUBS_PORT_OFFSET") or 0)
REMAPPED_PORTS = (53, 80, 443)

_hosts = {"mtime": None, "map": {}}
_hosts_lock = threading.Lock()


def hosts_map():
    """Name -> IPv4 address from the hosts file, reloaded when the file changes."""
    with _hosts_lock:
        try:
            mtime = os.stat(HOSTS_FILE).st_mtime
        except OSError:
            return {}
        if mtime != _hosts["mtime"]:
            mapping = {}
            with open(HOSTS_FILE, encoding="utf-8") as f:
                for line in f:
                    parts = line.split("#", 1)[0].split()
                    if len(parts) >= 2 and is_ipv4(parts[0]):
                        for name in parts[1:]:
                            mapping.setdefault(name.lower().rstrip("."), parts[0])
            _hosts.update(mtime=mtime, map=mapping)
        return _hosts["map"]


def is_ipv4(text):
    try:
        return isinstance(ipaddress.ip_address(text), ipaddress.IPv4Address)
    except ValueError:
        return False


def is_ip(text):
    try:
        ipaddress.ip_address(text.strip("[]"))
        return True
    except ValueError:
        return False


def resolve(host, extra=None):
    """Address of host: a literal as is, else from `extra` (anything with get(name)) or the hosts file."""
    host = host.strip("[]").lower().rstrip(".")
    if is_ip(host):
        return host
    return (extra.get(host) if extra else None) or hosts_map().get(host)


def is_loopback(ip):
    try:
        return ipaddress.ip_address(ip).is_loopback
    except ValueError:
        return False


def open_local(host, port, timeout=10, extra=None):
    """TCP connection to host:port, refused unless the address is on this machine."""
    ip = resolve(host, extra)
    if ip is None:
        raise OSError(f"{host}: no such host in {HOSTS_FILE}")
    if not is_loopback(ip):
        raise OSError(f"{host} ({ip}) is not a local address; the stand-ins reach 127.0.0.0/8 only")
    if PORT_OFFSET and port in REMAPPED_PORTS:
        port += PORT_OFFSET
    family = socket.AF_INET6 if ":" in ip else socket.AF_INET
    sock = socket.socket(family, socket.SOCK_STREAM)
    sock.settimeout(timeout)
    try:
        sock.connect((ip, port))
    except OSError:
        sock.close()
        raise
    sock.settimeout(None)
    sock.setsockopt(socket.IPPROTO_TCP, socket.TCP_NODELAY, 1)
    return sock


def recv_exact(sock, n):
    data = b""
    while len(data) < n:
        chunk = sock.recv(n - len(data))
        if not chunk:
            raise EOFError("connection closed")
        data += chunk
    return data


# VLESS request: version 0, 16-byte user id, addons length 0, command (1 = TCP), port, address
# type (1 IPv4, 2 domain, 3 IPv6) and address. The reply starts with version 0 and addons length 0.
def vless_request(user_id, host, port, command=1):
    head = b"\x00" + uuidlib.UUID(user_id).bytes + b"\x00" + bytes([command]) + struct.pack(">H", port)
    host = host.strip("[]")
    try:
        ip = ipaddress.ip_address(host)
        return head + (b"\x01" if ip.version == 4 else b"\x03") + ip.packed
    except ValueError:
        name = host.encode("idna")
        return head + b"\x02" + bytes([len(name)]) + name


def read_vless_request(sock):
    """(user id, command, host, port) of a VLESS request read from sock."""
    version, = recv_exact(sock, 1)
    if version != 0:
        raise ValueError(f"VLESS version {version} is not supported")
    user_id = str(uuidlib.UUID(bytes=recv_exact(sock, 16)))
    recv_exact(sock, recv_exact(sock, 1)[0])  # addons
    command, = recv_exact(sock, 1)
    port, = struct.unpack(">H", recv_exact(sock, 2))
    atyp, = recv_exact(sock, 1)
    if atyp == 1:
        host = str(ipaddress.IPv4Address(recv_exact(sock, 4)))
    elif atyp == 3:
        host = str(ipaddress.IPv6Address(recv_exact(sock, 16)))
    elif atyp == 2:
        host = recv_exact(sock, recv_exact(sock, 1)[0]).decode("idna")
    else:
        raise ValueError(f"VLESS address type {atyp} is not supported")
    return user_id, command, host, port


def read_vless_response(sock):
    version, = recv_exact(sock, 1)
    if version != 0:
        raise ValueError(f"VLESS response version {version}")
    recv_exact(sock, recv_exact(sock, 1)[0])


def relay(client, upstream, on_up=None, on_down=None):
    """Copies both ways until both directions end. on_up/on_down get each byte count."""

    def pump(src, dst, count):
        try:
            while True:
                data = src.recv(65536)
                if not data:
                    break
                dst.sendall(data)
                if count:
                    count(len(data))
        except (OSError, ValueError, EOFError):
            pass
        finally:
            try:
                dst.shutdown(socket.SHUT_WR)
            except (OSError, ValueError):
                pass

    t = threading.Thread(target=pump, args=(upstream, client, on_down), daemon=True)
    t.start()
    pump(client, upstream, on_up)
    t.join()
    for s in (client, upstream):
        try:
            s.close()
        except OSError:
            pass


# DNS messages (RFC 1035), enough for questions and A/AAAA/TXT answers.
QTYPE_A, QTYPE_TXT, QTYPE_AAAA = 1, 16, 28


def parse_dns_query(packet):
    """(id, flags, name, qtype, question bytes) of the first question."""
    qid, flags, qdcount = struct.unpack(">HHH", packet[:6])
    if qdcount < 1:
        raise ValueError("no question")
    pos, labels = 12, []
    while packet[pos]:
        length = packet[pos]
        labels.append(packet[pos + 1:pos + 1 + length].decode("ascii", "replace"))
        pos += 1 + length
    pos += 1
    qtype, = struct.unpack(">H", packet[pos:pos + 2])
    return qid, flags, ".".join(labels).lower(), qtype, packet[12:pos + 4]


def dns_response(packet, answers, rcode=0, ttl=60):
    """Answer to `packet`; answers = list of (type, rdata bytes)."""
    qid, flags, _, _, question = parse_dns_query(packet)
    rd = flags & 0x0100
    head = struct.pack(">HHHHHH", qid, 0x8000 | 0x0400 | rd | 0x0080 | rcode, 1, len(answers), 0, 0)
    body = b"".join(b"\xc0\x0c" + struct.pack(">HHIH", t, 1, ttl, len(r)) + r for t, r in answers)
    return head + question + body


def txt_rdata(text):
    data = text.encode()
    return b"".join(bytes([len(data[i:i + 255])]) + data[i:i + 255] for i in range(0, max(len(data), 1), 255))


def answer_dns(packet, txt_records=None, extra=None):
    """Answers a query from the hosts file (A) and txt_records (name -> text)."""
    _, _, name, qtype, _ = parse_dns_query(packet)
    txt_records = txt_records or {}
    ip = resolve(name, extra) if not is_ip(name) else None
    known = ip is not None or name in txt_records
    if not known:
        return dns_response(packet, [], rcode=3)
    answers = []
    if qtype == QTYPE_A and ip and is_ipv4(ip):
        answers.append((QTYPE_A, socket.inet_aton(ip)))
    elif qtype == QTYPE_TXT and name in txt_records:
        answers.append((QTYPE_TXT, txt_rdata(txt_records[name])))
    return dns_response(packet, answers)
