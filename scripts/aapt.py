#!/usr/bin/env python3
"""Build step (generate-sources): unpack the AARs that maven-dependency-plugin copied,
put their classes on the class path, and run Debian's aapt to make R.java and resources.ap_.
Usage: aapt.py <basedir> <buildDir> <app package>"""
import os, re, shutil, subprocess, sys, zipfile

base, out, app_pkg = sys.argv[1:4]
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
manifest = os.path.join(base, 'src/main/AndroidManifest.xml')
if not shutil.which('aapt') or not os.path.exists(FRAMEWORK):
    subprocess.check_call(['apt-get', 'install', '-y', 'aapt', 'android-framework-res'])


def unpack(aar, classes):
    dest = os.path.join(out, 'aar/x', os.path.basename(aar)[:-4])
    if not os.path.isdir(dest) or os.path.getmtime(dest) < os.path.getmtime(aar):
        shutil.rmtree(dest, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(dest)
        for d, _, files in os.walk(os.path.join(dest, 'res')):
            for f in files:
                if f.endswith('.xml'):
                    p = os.path.join(d, f)
                    with open(p, encoding='utf-8') as fh:
                        s = fh.read()
                    t = re.sub(r'<id\s+name=("[^"]*")\s*/>', r'<item type="id" name=\1/>', s)
                    if t != s:
                        with open(p, 'w', encoding='utf-8') as fh:
                            fh.write(t)
    jars = [os.path.join(dest, 'classes.jar')]
    libs = os.path.join(dest, 'libs')
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith('.jar')]
    for j in jars:
        if os.path.exists(j):
            with zipfile.ZipFile(j) as z:
                z.extractall(classes, [n for n in z.namelist() if not n.startswith('META-INF/')])
    with open(os.path.join(dest, 'AndroidManifest.xml'), encoding='utf-8') as fh:
        pkg = re.search(r'package="([^"]+)"', fh.read()).group(1)
    res = os.path.join(dest, 'res')
    return pkg, (res if os.path.isdir(res) and os.listdir(res) else None)


def aars(sub):
    d = os.path.join(out, 'aar', sub)
    return sorted(f for f in os.listdir(d) if f.endswith('.aar')) if os.path.isdir(d) else []


main = aars('main')
packages, res_dirs = [], []
for a in main:
    pkg, res = unpack(os.path.join(out, 'aar/main', a), os.path.join(out, 'classes'))
    if res:
        res_dirs.append(res)
        packages.append(pkg)
for a in aars('test'):
    if a not in main:
        unpack(os.path.join(out, 'aar/test', a), os.path.join(out, 'test-classes'))

gen = os.path.join(out, 'generated-sources/r')
os.makedirs(gen, exist_ok=True)
apk = os.path.join(out, 'resources.ap_')
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest, '-I', FRAMEWORK,
       '-S', os.path.join(base, 'src/main/res')]
for r in res_dirs:
    cmd += ['-S', r]
assets = os.path.join(base, 'src/main/assets')
if os.path.isdir(assets):
    cmd += ['-A', assets]
extra = sorted(set(packages + ['com.olokobayusuf.natrender']) - {app_pkg})
cmd += ['--extra-packages', ':'.join(extra), '-J', gen, '-F', apk]
subprocess.check_call(cmd)

conf = os.path.join(out, 'test-classes/com/android/tools')
os.makedirs(conf, exist_ok=True)
with open(os.path.join(conf, 'test_config.properties'), 'w') as fh:
    fh.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
             % (manifest, apk, app_pkg))
