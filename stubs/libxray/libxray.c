/*
 * Stand-in for libXray.dll (the native Xray bridge the program loads through JNA).
 * Exports CGoInvoke(request JSON) -> reply JSON (malloc'd, released with CGoFree).
 * Request: {"apiVersion":1,"method":"convertShareLinksToXrayJson","payload":{"text":"<one share link>"}}
 * Reply:   {"success":true,"data":{"outbounds":[<xray vless outbound tagged "proxy">]}}
 *          or {"success":false,"error":"<message>"}.
 * Share link: vless://uuid@host:port?type=&security=&sni=&fp=&pbk=&sid=&spx=&alpn=&flow=&path=&host=
 *             &serviceName=&mode=&headerType=&encryption=&allowInsecure=#name (the name is not read).
 * Build: gcc -shared -fPIC -o stubs/bin/libXray.dll stubs/libxray/libxray.c (stubs/setup.sh does it).
 */
#include <ctype.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define EXPORT __attribute__((visibility("default")))

typedef struct { char *s; size_t len, cap; } Buf;

static void put(Buf *b, const char *s, size_t n) {
    if (b->len + n + 1 > b->cap) {
        b->cap = (b->len + n + 1) * 2;
        b->s = realloc(b->s, b->cap);
    }
    memcpy(b->s + b->len, s, n);
    b->len += n;
    b->s[b->len] = 0;
}

static void puts_(Buf *b, const char *s) { put(b, s, strlen(s)); }

static void put_json(Buf *b, const char *s) {
    puts_(b, "\"");
    for (; *s; s++) {
        char esc[8];
        unsigned char c = (unsigned char)*s;
        if (c == '"' || c == '\\') { esc[0] = '\\'; esc[1] = (char)c; put(b, esc, 2); }
        else if (c < 0x20) { snprintf(esc, sizeof esc, "\\u%04x", c); puts_(b, esc); }
        else put(b, (const char *)&c, 1);
    }
    puts_(b, "\"");
}

/* ---- just enough JSON reading for the request ---- */
static const char *ws(const char *p) { while (*p && isspace((unsigned char)*p)) p++; return p; }

static const char *skip_value(const char *p) {
    p = ws(p);
    if (*p == '"') {
        for (p++; *p && *p != '"'; p++) if (*p == '\\' && p[1]) p++;
        return *p ? p + 1 : p;
    }
    if (*p == '{' || *p == '[') {
        char close = *p == '{' ? '}' : ']';
        p = ws(p + 1);
        while (*p && *p != close) {
            p = skip_value(p);  /* key or element */
            p = ws(p);
            if (*p == ':') p = ws(skip_value(p + 1));
            if (*p == ',') p = ws(p + 1);
            else if (*p != close) return p;  /* malformed */
        }
        return *p ? p + 1 : p;
    }
    while (*p && *p != ',' && *p != '}' && *p != ']' && !isspace((unsigned char)*p)) p++;
    return p;
}

static void put_utf8(Buf *b, unsigned cp) {
    char u[4];
    if (cp < 0x80) { u[0] = (char)cp; put(b, u, 1); }
    else if (cp < 0x800) { u[0] = (char)(0xC0 | cp >> 6); u[1] = (char)(0x80 | (cp & 0x3F)); put(b, u, 2); }
    else if (cp < 0x10000) {
        u[0] = (char)(0xE0 | cp >> 12); u[1] = (char)(0x80 | ((cp >> 6) & 0x3F)); u[2] = (char)(0x80 | (cp & 0x3F));
        put(b, u, 3);
    } else {
        u[0] = (char)(0xF0 | cp >> 18); u[1] = (char)(0x80 | ((cp >> 12) & 0x3F));
        u[2] = (char)(0x80 | ((cp >> 6) & 0x3F)); u[3] = (char)(0x80 | (cp & 0x3F));
        put(b, u, 4);
    }
}

/* Decoded copy of the JSON string at p (malloc'd), or NULL when p is not a string. */
static char *read_string(const char *p) {
    p = ws(p);
    if (*p != '"') return NULL;
    Buf b = {0};
    put(&b, "", 0);
    for (p++; *p && *p != '"'; p++) {
        if (*p != '\\') { put(&b, p, 1); continue; }
        p++;
        switch (*p) {
        case 'n': put(&b, "\n", 1); break;
        case 't': put(&b, "\t", 1); break;
        case 'r': put(&b, "\r", 1); break;
        case 'b': put(&b, "\b", 1); break;
        case 'f': put(&b, "\f", 1); break;
        case 'u': {
            unsigned cp = 0;
            if (sscanf(p + 1, "%4x", &cp) != 1) break;
            p += 4;
            if (cp >= 0xD800 && cp < 0xDC00 && p[1] == '\\' && p[2] == 'u') {
                unsigned lo = 0;
                if (sscanf(p + 3, "%4x", &lo) == 1 && lo >= 0xDC00 && lo < 0xE000) {
                    cp = 0x10000 + ((cp - 0xD800) << 10) + (lo - 0xDC00);
                    p += 6;
                }
            }
            put_utf8(&b, cp);
            break;
        }
        case 0: p--; break;
        default: put(&b, p, 1);
        }
    }
    return b.s;
}

/* Value of key in the JSON object at p, or NULL. */
static const char *find_key(const char *p, const char *key) {
    p = ws(p);
    if (*p != '{') return NULL;
    p = ws(p + 1);
    while (*p == '"') {
        char *name = read_string(p);
        int hit = name && strcmp(name, key) == 0;
        free(name);
        p = ws(skip_value(p));
        if (*p != ':') return NULL;
        p = ws(p + 1);
        if (hit) return p;
        p = ws(skip_value(p));
        if (*p != ',') return NULL;
        p = ws(p + 1);
    }
    return NULL;
}

/* ---- share links ---- */
static int hexval(char c) {
    return isdigit((unsigned char)c) ? c - '0' : isxdigit((unsigned char)c) ? tolower((unsigned char)c) - 'a' + 10 : -1;
}

static char *pct_decode(const char *s, size_t n) {
    char *out = malloc(n + 1), *o = out;
    for (size_t i = 0; i < n; i++) {
        if (s[i] == '%' && i + 2 < n && hexval(s[i + 1]) >= 0 && hexval(s[i + 2]) >= 0) {
            *o++ = (char)(hexval(s[i + 1]) * 16 + hexval(s[i + 2]));
            i += 2;
        } else *o++ = s[i];
    }
    *o = 0;
    return out;
}

typedef struct { char *key[32], *val[32]; int n; } Query;

static const char *q(const Query *qs, const char *key) {
    for (int i = 0; i < qs->n; i++) if (strcmp(qs->key[i], key) == 0) return qs->val[i];
    return "";
}

static void put_field(Buf *b, int *first, const char *name, const char *value) {
    if (!*value) return;
    puts_(b, *first ? "" : ",");
    *first = 0;
    put_json(b, name);
    puts_(b, ":");
    put_json(b, value);
}

static int fail(char *err, size_t n, const char *fmt, ...) {
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(err, n, fmt, ap);
    va_end(ap);
    return -1;
}

/* Appends the outbound of one vless:// link to out; returns 0, or -1 with err set. */
static int convert_link(const char *link, size_t n, Buf *out, char *err, size_t errn) {
    if (n < 8 || strncmp(link, "vless://", 8) != 0) {
        const char *colon = memchr(link, ':', n);
        return fail(err, errn, "unsupported share link (only vless:// is converted): %.*s",
                    (int)(colon ? colon - link : (long)(n > 20 ? 20 : n)), link);
    }
    const char *p = link + 8, *end = link + n;
    const char *hash = memchr(p, '#', (size_t)(end - p));
    const char *body_end = hash ? hash : end;
    const char *at = memchr(p, '@', (size_t)(body_end - p));
    if (!at || at == p) return fail(err, errn, "share link has no user id");
    const char *qmark = memchr(at, '?', (size_t)(body_end - at));
    const char *hp_end = qmark ? qmark : body_end;
    const char *host = at + 1, *host_end, *port_s;
    if (*host == '[') {
        host_end = memchr(host, ']', (size_t)(hp_end - host));
        if (!host_end) return fail(err, errn, "share link has a bad IPv6 address");
        host++;
        port_s = host_end + 1;
    } else {
        host_end = host;
        while (host_end < hp_end && *host_end != ':') host_end++;
        port_s = host_end;
    }
    while (port_s < hp_end && *port_s == '/') port_s++;
    if (port_s >= hp_end || *port_s != ':') return fail(err, errn, "share link has no port");
    long port = strtol(port_s + 1, NULL, 10);
    if (host_end == host || port < 1 || port > 65535) return fail(err, errn, "share link has a bad address");

    char *id = pct_decode(p, (size_t)(at - p));
    char *address = pct_decode(host, (size_t)(host_end - host));
    Query qs = {0};
    for (const char *s = qmark ? qmark + 1 : body_end; s < body_end && qs.n < 32;) {
        const char *amp = memchr(s, '&', (size_t)(body_end - s));
        const char *e = amp ? amp : body_end, *eq = memchr(s, '=', (size_t)(e - s));
        if (eq) {
            qs.key[qs.n] = pct_decode(s, (size_t)(eq - s));
            qs.val[qs.n++] = pct_decode(eq + 1, (size_t)(e - eq - 1));
        }
        s = e + 1;
    }

    char num[16];
    snprintf(num, sizeof num, "%ld", port);
    const char *network = *q(&qs, "type") ? q(&qs, "type") : "tcp";
    const char *security = *q(&qs, "security") ? q(&qs, "security") : "none";
    int first = 1;

    puts_(out, "{\"tag\":\"proxy\",\"protocol\":\"vless\",\"settings\":{\"vnext\":[{\"address\":");
    put_json(out, address);
    puts_(out, ",\"port\":");
    puts_(out, num);
    puts_(out, ",\"users\":[{\"id\":");
    put_json(out, id);
    puts_(out, ",\"encryption\":");
    put_json(out, *q(&qs, "encryption") ? q(&qs, "encryption") : "none");
    if (*q(&qs, "flow")) { puts_(out, ",\"flow\":"); put_json(out, q(&qs, "flow")); }
    puts_(out, ",\"level\":0}]}]},\"streamSettings\":{\"network\":");
    put_json(out, network);
    puts_(out, ",\"security\":");
    put_json(out, security);
    if (strcmp(security, "tls") == 0) {
        puts_(out, ",\"tlsSettings\":{");
        put_field(out, &first, "serverName", q(&qs, "sni"));
        put_field(out, &first, "fingerprint", q(&qs, "fp"));
        if (*q(&qs, "alpn")) {
            puts_(out, first ? "\"alpn\":[" : ",\"alpn\":[");
            first = 0;
            char *alpn = strdup(q(&qs, "alpn")), *save = NULL;
            int k = 0;
            for (char *t = strtok_r(alpn, ",", &save); t; t = strtok_r(NULL, ",", &save), k++) {
                if (k) puts_(out, ",");
                put_json(out, t);
            }
            free(alpn);
            puts_(out, "]");
        }
        const char *insecure = q(&qs, "allowInsecure");
        puts_(out, first ? "" : ",");
        puts_(out, (strcmp(insecure, "1") == 0 || strcmp(insecure, "true") == 0) ? "\"allowInsecure\":true}"
                                                                                : "\"allowInsecure\":false}");
    } else if (strcmp(security, "reality") == 0) {
        puts_(out, ",\"realitySettings\":{");
        put_field(out, &first, "serverName", q(&qs, "sni"));
        put_field(out, &first, "fingerprint", q(&qs, "fp"));
        put_field(out, &first, "publicKey", q(&qs, "pbk"));
        put_field(out, &first, "shortId", q(&qs, "sid"));
        put_field(out, &first, "spiderX", q(&qs, "spx"));
        puts_(out, "}");
    }
    first = 1;
    if (strcmp(network, "ws") == 0) {
        puts_(out, ",\"wsSettings\":{");
        put_field(out, &first, "path", q(&qs, "path"));
        if (*q(&qs, "host")) {
            puts_(out, first ? "\"headers\":{\"Host\":" : ",\"headers\":{\"Host\":");
            put_json(out, q(&qs, "host"));
            puts_(out, "}");
        }
        puts_(out, "}");
    } else if (strcmp(network, "grpc") == 0) {
        puts_(out, ",\"grpcSettings\":{");
        put_field(out, &first, "serviceName", q(&qs, "serviceName"));
        puts_(out, first ? "" : ",");
        puts_(out, strcmp(q(&qs, "mode"), "multi") == 0 ? "\"multiMode\":true}" : "\"multiMode\":false}");
    } else if (strcmp(network, "httpupgrade") == 0 || strcmp(network, "xhttp") == 0 ||
               strcmp(network, "splithttp") == 0) {
        puts_(out, strcmp(network, "httpupgrade") == 0 ? ",\"httpupgradeSettings\":{" : ",\"xhttpSettings\":{");
        put_field(out, &first, "path", q(&qs, "path"));
        put_field(out, &first, "host", q(&qs, "host"));
        put_field(out, &first, "mode", q(&qs, "mode"));
        puts_(out, "}");
    } else if (strcmp(network, "tcp") == 0 && strcmp(q(&qs, "headerType"), "http") == 0) {
        puts_(out, ",\"tcpSettings\":{\"header\":{\"type\":\"http\",\"request\":{\"path\":[");
        put_json(out, *q(&qs, "path") ? q(&qs, "path") : "/");
        puts_(out, "]");
        if (*q(&qs, "host")) {
            puts_(out, ",\"headers\":{\"Host\":[");
            put_json(out, q(&qs, "host"));
            puts_(out, "]}");
        }
        puts_(out, "}}}");
    }
    puts_(out, "}}");
    for (int i = 0; i < qs.n; i++) { free(qs.key[i]); free(qs.val[i]); }
    free(id);
    free(address);
    return 0;
}

static char *reply_error(const char *message) {
    Buf b = {0};
    puts_(&b, "{\"success\":false,\"error\":");
    put_json(&b, message);
    puts_(&b, "}");
    return b.s;
}

static char *convert(const char *link) {
    Buf b = {0};
    char err[256] = "";
    puts_(&b, "{\"success\":true,\"data\":{\"outbounds\":[");
    if (convert_link(link, strlen(link), &b, err, sizeof err) != 0) {
        free(b.s);
        return reply_error(err);
    }
    puts_(&b, "]}}");
    return b.s;
}

EXPORT char *CGoInvoke(char *request) {
    if (!request) return reply_error("empty request");
    const char *method_value = find_key(request, "method");
    char *method = read_string(method_value ? method_value : "");
    if (!method || strcmp(method, "convertShareLinksToXrayJson") != 0) {
        char message[160];
        snprintf(message, sizeof message, "unknown method: %s", method ? method : "(none)");
        free(method);
        return reply_error(message);
    }
    free(method);
    const char *payload = find_key(request, "payload");
    const char *text_value = payload ? find_key(payload, "text") : NULL;
    char *text = text_value ? read_string(text_value) : NULL;
    if (!text) return reply_error("payload.text is missing");
    char *reply = convert(text);
    free(text);
    return reply;
}

EXPORT void CGoFree(void *value) { free(value); }
