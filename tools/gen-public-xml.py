#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml (and ids.xml) so that aapt gives every resource that
exists the id that R.java holds. Run from the project root after adding or removing resources."""
import glob, os, re

RES = 'src/main/res'
R = open('src/main/java/cn/melvirio/gouzhangmen/R.java', encoding='utf-8').read()
entries = []
for kind, body in re.findall(r'static final class (\w+) \{(.*?)\n    \}', R, re.S):
    for name, value in re.findall(r'public static final int (\w+)=(0x[0-9a-f]+);', body):
        entries.append((kind, name, value))

values = ''
for f in glob.glob(RES + '/values*/*.xml'):
    if not f.endswith(('public.xml', 'ids.xml')):
        values += open(f, encoding='utf-8').read()
defined = {}
for tag, name in re.findall(r'<(color|dimen|string|style|attr)\s[^>]*?name="([\w.]+)"', values):
    defined.setdefault(tag, {})[name.replace('.', '_')] = name

def file_res(kind, name):
    dirs = {'layout': 'layout', 'drawable': 'drawable', 'anim': 'anim', 'color': 'color'}
    return kind in dirs and glob.glob('%s/%s*/%s.*' % (RES, dirs[kind], name))

lines, ids = [], []
for kind, name, value in entries:
    if kind == 'id':
        ids.append('    <item type="id" name="%s"/>' % name)
    elif name in defined.get(kind, {}):
        name = defined[kind][name]
    elif not file_res(kind, name):
        continue
    lines.append('    <public type="%s" name="%s" id="%s"/>' % (kind, name, value))

head = '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n'
with open(RES + '/values/public.xml', 'w', encoding='utf-8') as out:
    out.write(head + '\n'.join(lines) + '\n</resources>\n')
with open(RES + '/values/ids.xml', 'w', encoding='utf-8') as out:
    out.write(head + '\n'.join(ids) + '\n</resources>\n')
print('%d public, %d ids' % (len(lines), len(ids)))
