#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml: each resource that res/ defines, and that the
first commit's R.java names, keeps the id that R.java gives it. Run from the project's root after
adding resources."""
import glob, os, re
import xml.etree.ElementTree as ET

res = 'src/main/res'
rjava = open('src/main/java/com/ixnerio/R.java', encoding='utf-8').read()
known = {}
for cls, body in re.findall(r'public static final class (\w+) \{(.*?)\n    \}', rjava, re.S):
    for name, val in re.findall(r'int (\w+)\s*=\s*(0x[0-9a-fA-F]+);', body):
        known[(cls, name)] = val

defined, ids = set(), set()
skip = ('public.xml', 'ids.xml')
for path in glob.glob(res + '/*/*.xml'):
    folder = os.path.basename(os.path.dirname(path)).split('-')[0]
    text = open(path, encoding='utf-8').read()
    ids.update(re.findall(r'@\+id/(\w+)', text))
    if folder != 'values':
        defined.add((folder, os.path.splitext(os.path.basename(path))[0]))
        continue
    if os.path.basename(path) in skip:
        continue
    root = ET.parse(path).getroot()
    for el in list(root) + [a for d in root.findall('declare-styleable') for a in d]:
        name = el.get('name')
        if not name or el.tag == 'declare-styleable':
            continue
        kind = el.get('type') if el.tag == 'item' else el.tag
        kind = {'string-array': 'array', 'integer-array': 'array'}.get(kind, kind)
        if kind == 'attr' and name.startswith('android:'):
            continue
        if kind == 'id':
            ids.add(name)
        else:
            defined.add((kind, name.replace('.', '_')))
for path in glob.glob(res + '/*/*'):
    if not path.endswith('.xml'):
        defined.add((os.path.basename(os.path.dirname(path)).split('-')[0], os.path.splitext(os.path.basename(path))[0].split('.')[0]))

ids = sorted(i for i in ids if ('id', i) in known)
defined.update(('id', i) for i in ids)
with open(res + '/values/ids.xml', 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    f.writelines('    <item type="id" name="%s"/>\n' % i for i in ids)
    f.write('</resources>\n')
with open(res + '/values/public.xml', 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for kind, name in sorted(defined):
        if (kind, name) in known:
            f.write('    <public type="%s" name="%s" id="%s"/>\n' % (kind, name, known[(kind, name)]))
    f.write('</resources>\n')
