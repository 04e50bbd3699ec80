#!/usr/bin/env python3
"""Copies android.content.Context and ContextWrapper out of android-all without the hidden
`UserHandle getUser()`, so that XeropanApplication.getUser(): UserDTO compiles against the full
framework jar (the public SDK the app was written for has no such method). Used at compile time only.
Usage: strip_getuser.py ANDROID_ALL_JAR OUT_DIR"""
import struct, sys, zipfile, os

def strip(data):
    pos, pool = 10, [None]
    count = struct.unpack_from(">H", data, 8)[0]
    while len(pool) < count:
        tag = data[pos]
        if tag == 1:
            n = struct.unpack_from(">H", data, pos + 1)[0]
            pool.append(data[pos + 3:pos + 3 + n].decode("utf-8", "replace")); pos += 3 + n
        else:
            size = {3: 5, 4: 5, 5: 9, 6: 9, 7: 3, 8: 3, 9: 5, 10: 5, 11: 5, 12: 5, 15: 4, 16: 3, 17: 5, 18: 5, 19: 3, 20: 3}[tag]
            pool.append(None); pos += size
            if tag in (5, 6): pool.append(None)
    pos += 6
    pos += 2 + 2 * struct.unpack_from(">H", data, pos)[0]
    def members(p):
        out, n = [], struct.unpack_from(">H", data, p)[0]; p += 2
        for _ in range(n):
            start = p; name, desc = struct.unpack_from(">HH", data, p + 2); p += 8
            for _ in range(struct.unpack_from(">H", data, p - 2)[0]):
                p += 6 + struct.unpack_from(">I", data, p + 2)[0]
            out.append((start, p, pool[name], pool[desc]))
        return out, p
    _, pos = members(pos)
    methods, end = members(pos)
    kept = [data[s:e] for s, e, n, d in methods if not (n == "getUser" and d == "()Landroid/os/UserHandle;")]
    return data[:pos] + struct.pack(">H", len(kept)) + b"".join(kept) + data[end:]

jar, out = sys.argv[1], sys.argv[2]
with zipfile.ZipFile(jar) as z:
    for c in ("Context", "ContextWrapper"):
        path = os.path.join(out, "android/content", c + ".class")
        os.makedirs(os.path.dirname(path), exist_ok=True)
        open(path, "wb").write(strip(z.read("android/content/%s.class" % c)))
