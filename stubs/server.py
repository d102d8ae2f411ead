#!/usr/bin/env python3
"""Stand-in for the app's backend http://api.app.example/ (shared/DESIGN.md section 3), played for
the README's start command and for anyone trying the app. Python 3, standard library only.

    python3 stubs/server.py [PORT] [DATA]

Listens on 127.0.0.1:PORT only (default 8080, 0 = a free port) and first prints
"listening on 127.0.0.1:PORT". DATA defaults to data.json beside this file; files are served from
the folder "upload" beside DATA. The app reaches it through http.proxyHost=127.0.0.1 and
http.proxyPort=PORT: path and query are read from a proxied request's absolute URI as well as from
a plain path, and repeated slashes are ignored (the app asks for "//config/version").

Users, SMS codes (printed here: the SMS stand-in), orders and consultant requests live in memory
for the run; no user exists at the start. Times are seconds since 1970. A file is served at
upload/{yyyyMM}/{name}, yyyyMM being the month of its record's createTime in the machine's local
time (as Java's SimpleDateFormat gives it); the data's times are noon UTC on the 15th, so every
time zone gives the same folder.
"""
import base64, binascii, hashlib, hmac, json, mimetypes, os, secrets, struct, sys, threading, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

TYPES = {1: 1, 2: 1, 3: 1, 4: 2, 12: 2, 6: 3, 7: 3}  # category -> type (search form: 1 trust, 2 asset mgmt, 3 funds)
DAYS = (4, 12)    # categories whose terms count days, not months
WINDOW = 15 * 60  # a login's ts or an Authorization timestamp must be closer than this to now
LIST_KEYS = ('productId', 'productName', 'productShortName', 'brandId', 'category', 'level', 'isKill',
             'isHot', 'isBest', 'orientate', 'risk', 'presentValue')
INTERNAL = ('province', 'rank', 'clazz', 'recommend')  # only for filtering
SORT = {'L': 'level', 'Y': 'yield', 'F': 'price'}
D, BRANDS = {}, {}
USERS, TOKENS, CODES, ORDERS, REQUESTS = {}, {}, {}, [], []
LOCK = threading.Lock()


class Bad(Exception):
    def __init__(self, code, msg):
        super().__init__(msg)
        self.code = code


def b64(b):  # android.util.Base64.DEFAULT, '=' removed
    return base64.b64encode(b).decode().replace('=', '')


def unb64(s):
    s = ''.join(s.split()).rstrip('=')
    return base64.b64decode(s + '=' * (-len(s) % 4))


def md5hex(s):
    return hashlib.md5(s.encode()).hexdigest()


def xor_md5(n, data):  # core of Authenticate.encryptPassword: XOR with MD5(str(n)), repeated
    key = hashlib.md5(str(n).encode()).digest()
    return bytes(c ^ key[i % 16] for i, c in enumerate(data))


def arg(q, name, conv=int):  # None when missing or empty (no filter); 400 when malformed
    v = q.get(name, '').strip()
    if v in ('', 'null'):
        return None
    try:
        return conv(v)
    except ValueError:
        raise Bad(400, 'bad parameter %s=%r' % (name, v))


def need(f, *names):
    v = [f.get(n, '').strip() for n in names]
    if '' in v:
        raise Bad(400, 'missing ' + names[v.index('')])
    return v


def page_of(q, items):  # page counts from 0; size 20 unless given
    page, size = arg(q, 'page') or 0, arg(q, 'size')
    size = 20 if size is None else size
    if page < 0 or size < 1:
        raise Bad(400, 'bad page or size')
    return items[page * size:(page + 1) * size]


def summary(p):  # list fields, plus shortest term, highest yield, lowest price of the yield rows
    s = {k: p[k] for k in LIST_KEYS if k in p}
    ys = p['yields'] or [{'term': 0, 'yield': 0, 'price': 0}]
    s.update(term=min(y['term'] for y in ys), price=min(y['price'] for y in ys))
    s['yield'] = max(y['yield'] for y in ys)
    return s


def products(q, recommend=False):
    cate, typ, term, flt, clazz = (arg(q, k) for k in ('cate', 'type', 'term', 'filter', 'clazz'))
    fund, prov, kw, order = arg(q, 'fund', float), arg(q, 'prov', str), arg(q, 'keyword', str), arg(q, 'order', str)
    out = []
    for p in D['products']:
        s = summary(p)
        t = -(-s['term'] // 30) if p['category'] in DAYS else s['term']
        names = '%s %s %s' % (p['productName'], p.get('productShortName'), BRANDS[p['brandId']]['brandName'])
        if not ((recommend and not p['recommend']) or (cate is not None and p['category'] != cate)
                or (typ is not None and TYPES.get(p['category']) != typ) or (term is not None and t > term)
                or (fund is not None and fund * 10000 < s['price'])
                or (prov and prov != '全国' and p['province'] not in (prov, '全国'))
                or (flt and p['rank'] != flt) or (clazz and p['clazz'] != clazz)
                or (kw and kw.lower() not in names.lower())):
            out.append(s)
    if order:
        if len(order) != 2 or order[0] not in SORT or order[1] not in 'ad':
            raise Bad(400, 'bad order ' + order)
        out.sort(key=lambda s: s[SORT[order[0]]], reverse=order[1] == 'd')
    out = page_of(q, out)
    return {'products': out, 'brands': [BRANDS[i] for i in sorted({p['brandId'] for p in out})]}


def find(kind, key, value):
    for x in D[kind]:
        if x[key] == value:
            return x
    raise Bad(404, 'no %s %s' % (key, value))


def upload(ym, name):
    path = os.path.join(D['dir'], ym, name)
    if not (len(ym) == 6 and ym.isdigit()) or name[:1] in ('.', '') or '/' in name or '\\' in name \
            or not os.path.isfile(path):
        raise Bad(404, 'no file %s/%s' % (ym, name))
    with open(path, 'rb') as f:
        return mimetypes.guess_type(name)[0] or 'application/octet-stream', f.read()


def register(f):
    mobile, pas, code = need(f, 'mobile', 'pass', 'code')
    if mobile in USERS:
        raise Bad(409, 'mobile already registered')
    if CODES.get(mobile) != code:
        raise Bad(400, 'wrong code')
    try:  # undo Authenticate.encryptPassword(Integer.parseInt(code), password)
        pwd = xor_md5(int(code), unb64(pas)).decode('utf-8')
    except (ValueError, binascii.Error):
        raise Bad(400, 'bad pass')
    if not pwd:
        raise Bad(400, 'empty password')
    USERS[mobile] = pwd
    del CODES[mobile]
    print('registered', mobile, flush=True)
    return {}


def login(f):
    mobile, ts, sign = need(f, 'mobile', 'ts', 'sign')
    pwd, sign = USERS.get(mobile), ''.join(sign.split()).replace('=', '')
    if not ts.isdigit() or pwd is None or abs(time.time() - int(ts)) >= WINDOW or not (
            sign == b64(xor_md5(int(ts), pwd.encode()))                  # PwdActivity
            or sign.lower() == md5hex(md5hex(pwd) + '-' + str(int(ts)))):  # RegisterActivity's auto-login
        raise Bad(401, 'wrong mobile, password or ts')
    token = secrets.token_urlsafe(16)  # 22 characters, none of them ':'
    secret = base64.b64encode(secrets.token_bytes(16)).decode()
    TOKENS[token] = (mobile, secret)
    return {'accessToken': token, 'tokenSecret': secret}


def auth(header):  # "51DY token:ts:sign" as Authenticate.simAuth builds it -> the user's mobile
    try:
        token, ts, sign = header[5:].strip().split(':') if header.startswith('51DY ') else 3 * ('',)
        mobile, secret = TOKENS[token]
        ts = struct.unpack('<i', unb64(ts))[0]
        mac = hmac.new(unb64(secret), (token + str(ts)).encode(), hashlib.md5).digest()
        if abs(time.time() - ts) < WINDOW and hmac.compare_digest(b64(mac), sign):
            return mobile
    except (ValueError, KeyError, struct.error, binascii.Error):
        pass
    raise Bad(401, 'bad Authorization')


def new_order(mobile, f):
    fund, rate, pid = need(f, 'fund', 'rate', 'productId')
    try:
        fund, rate, p = int(fund), float(rate), find('products', 'productId', int(pid))
    except ValueError:
        raise Bad(400, 'bad fund, rate or productId')
    row = next((y for y in p['yields'] if abs(y['yield'] - rate) < 0.005), None)
    if row is None or fund <= 0 or fund < row['price']:
        raise Bad(400, 'no yield %s or fund %d below its price' % (rate, fund))
    now = time.time()
    o = {'sn': time.strftime('%Y%m%d%H%M%S', time.localtime(now)) + '%04d' % (len(ORDERS) + 1),
         'funds': fund, 'term': row['term'], 'yield': row['yield'],
         'syrebexYield': round(p['userPrice'] * fund / 100, 2), 'createTime': int(now), 'productId': p['productId']}
    ORDERS.append((mobile, o))
    print('order by', mobile, json.dumps(o, ensure_ascii=False), flush=True)
    return o


def route(method, s, q, f, authz):
    k, n = method + ' ' + '/'.join(s), len(s)
    if k in ('GET config/version', 'GET banners', 'GET clazz'):
        return D[s[-1]]
    if k in ('GET products', 'GET products/recommend', 'GET products/search', 'GET products/all'):
        return products(q, k.endswith('recommend'))
    if method == 'GET' and n == 2 and s[0] == 'products' and s[1].isdigit():
        p = find('products', 'productId', int(s[1]))
        r = {a: b for a, b in p.items() if a not in INTERNAL}
        r.update(summary(p), brand=BRANDS[p['brandId']])
        return r
    if k == 'GET ranks':
        cate = arg(q, 'cate')
        return [{'id': 0, 'name': '全部'}] + [{'id': r['id'], 'name': r['name']} for r in D['ranks']
                                            if cate is None or r['cate'] == cate]
    if method == 'GET' and n == 3 and s[0] == 'upload':
        return upload(s[1], s[2])
    if k == 'GET articles':
        typ = arg(q, 'type')
        arts = sorted((x for x in D['articles'] if typ is None or x['type'] == typ), key=lambda x: -x['updateTime'])
        return [{a: b for a, b in x.items() if a != 'content'} for x in page_of(q, arts)]
    if method == 'GET' and n == 2 and s[0] == 'articles' and s[1].isdigit():
        a = find('articles', 'articleId', int(s[1]))
        a['hotCount'] += 1
        return a
    if k == 'GET user/exist':
        return {'exist': need(q, 'mobile')[0] in USERS}
    if k == 'GET orders':
        mobile = auth(authz)
        return [o for m, o in reversed(ORDERS) if m == mobile]
    if k == 'POST orders':
        return new_order(auth(authz), f)
    if k == 'POST consultant':
        REQUESTS.append(need(f, 'name', 'mobile') + [int(time.time())])
        print('consultant request:', *REQUESTS[-1], flush=True)
        return {}
    if k == 'POST user/code':
        mobile = need(f, 'mobile')[0]
        CODES[mobile] = str(100000 + secrets.randbelow(900000))
        print('SMS to %s: code %s' % (mobile, CODES[mobile]), flush=True)
        return {}
    if k == 'POST user/register':
        return register(f)
    if k == 'POST user/login':
        return login(f)
    raise Bad(404, 'no endpoint ' + k)


def form(raw):
    return {k: v[-1] for k, v in parse_qs(raw, keep_blank_values=True).items()}


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def do_GET(self): self.answer('GET')
    def do_POST(self): self.answer('POST')

    def answer(self, method):
        if self.path.startswith('/'):  # plain path (maybe '//...')
            path, _, query = self.path.partition('?')
        else:                          # absolute URI of a proxied request
            path, query = urlsplit(self.path)[2:4]
        size = int(self.headers.get('Content-Length') or 0)
        body = self.rfile.read(size).decode('utf-8', 'replace') if size > 0 else ''
        status, ctype = 200, 'application/json; charset=utf-8'
        try:
            with LOCK:
                res = route(method, [unquote(x) for x in path.split('/') if x], form(query), form(body),
                            self.headers.get('Authorization', ''))
            if isinstance(res, tuple):
                ctype, data = res
            else:
                data = json.dumps(res, ensure_ascii=False).encode()
        except Exception as e:  # Bad: its status; anything else: 500
            status = e.code if isinstance(e, Bad) else 500
            data = json.dumps({'error': str(e)}, ensure_ascii=False).encode()
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)


def load(path):
    with open(path, encoding='utf-8') as f:
        D.update(json.load(f))
    D['dir'] = os.path.join(os.path.dirname(os.path.abspath(path)), 'upload')
    BRANDS.update((b['brandId'], b) for b in D['brands'])
    refs = [(b['brandLogo'], b['createTime']) for b in D['brands']] + [(b['image'], b['createTime']) for b in
            D['banners']] + [(x['fileTmp'], x['createTime']) for p in D['products'] for x in p['files']]
    for name, t in refs:  # where the app will ask for it: local-time yyyyMM of createTime
        if not os.path.isfile(os.path.join(D['dir'], time.strftime('%Y%m', time.localtime(t)), name)):
            print('warning: no upload file for', name, t, file=sys.stderr)


if __name__ == '__main__':
    load(sys.argv[2] if len(sys.argv) > 2 else os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data.json'))
    server = ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1]) if len(sys.argv) > 1 else 8080), Handler)
    print('listening on 127.0.0.1:%d' % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()
