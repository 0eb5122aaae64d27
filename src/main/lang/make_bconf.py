#!/usr/bin/env python3
"""Writes src/main/resources/lang.bconf from the <iso>.txt files beside this script.

Each .txt file is UTF-8, one key=value per line (blank lines and lines starting
with '#' are skipped). The layout is the one LanguageBundle reads with
DataInputStream (big-endian): int bundle count; per bundle: int len + UTF-8 ISO
code, int key count, then per key int len + UTF-8 key, int len + UTF-8 value.
Run: python3 src/main/lang/make_bconf.py
"""
import glob
import os
import struct

here = os.path.dirname(os.path.abspath(__file__))
out_path = os.path.join(here, "..", "resources", "lang.bconf")


def field(text):
    data = text.encode("utf-8")
    return struct.pack(">i", len(data)) + data


bundles = []
for path in sorted(glob.glob(os.path.join(here, "*.txt"))):
    pairs = []
    with open(path, encoding="utf-8") as f:
        for line in f.read().splitlines():
            if not line.strip() or line.startswith("#"):
                continue
            key, value = line.split("=", 1)
            pairs.append((key, value))
    bundles.append((os.path.splitext(os.path.basename(path))[0], pairs))

out = struct.pack(">i", len(bundles))
for iso, pairs in bundles:
    out += field(iso) + struct.pack(">i", len(pairs))
    for key, value in pairs:
        out += field(key) + field(value)

with open(out_path, "wb") as f:
    f.write(out)
print("wrote %s: %s" % (os.path.normpath(out_path), ", ".join("%s (%d keys)" % (i, len(p)) for i, p in bundles)))
