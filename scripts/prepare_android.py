#!/usr/bin/env python3
"""The build's Android step (run by Maven in generate-sources).

usage: prepare_android.py TARGET_DIR [--exclude=PATH ...]

- Takes in each AAR listed in TARGET_DIR/aars.txt: its classes.jar and libs/*.jar go into
  TARGET_DIR/classes, its res/ is copied (rewritten for aapt 1) for linking.
- Lays out the sources that are built in TARGET_DIR/app-src: src/main/java and stubs/,
  less the excluded files.
- Runs Debian's aapt: R.java into TARGET_DIR/generated-sources/r and the resource apk
  TARGET_DIR/resources.ap_, and writes Robolectric's test_config.properties.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
MANIFEST = os.path.join(ROOT, 'src/main/AndroidManifest.xml')
APP_RES = os.path.join(ROOT, 'src/main/res')
ASSETS = os.path.join(ROOT, 'src/main/assets')


def manifest_package(text):
    return re.search(r'package="([^"]+)"', text).group(1)


def inline_macros(files):
    macros = {}
    for path in files:
        with open(path, encoding='utf-8') as f:
            for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', f.read()):
                macros[name] = value.strip()
    return macros


def rewrite_values(text, macros):
    text = re.sub(r'<macro name="[^"]+">[^<]*</macro>', '', text)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)

    def android_attr(m):
        tag = m.group(0)
        return re.sub(r'\s+format="[^"]*"', '', tag) if 'name="android:' in tag else tag

    def styleable(m):
        return re.sub(r'<attr\s[^>]*>', android_attr, m.group(0))
    text = re.sub(r'<declare-styleable[\s\S]*?</declare-styleable>', styleable, text)
    return text


def copy_res(src, dst):
    files = [os.path.join(d, f) for d, _, fs in os.walk(src) for f in fs if f.endswith('.xml')]
    macros = inline_macros([f for f in files if os.path.basename(os.path.dirname(f)).startswith('values')])
    for folder in os.listdir(src):
        m = re.search(r'-v(\d+)$', folder)
        if m and int(m.group(1)) > 29:
            continue
        for name in os.listdir(os.path.join(src, folder)):
            s = os.path.join(src, folder, name)
            d = os.path.join(dst, folder, name)
            os.makedirs(os.path.dirname(d), exist_ok=True)
            if not name.endswith('.xml'):
                shutil.copyfile(s, d)
                continue
            with open(s, encoding='utf-8') as f:
                text = f.read()
            for key, value in macros.items():
                text = text.replace('@macro/' + key, value)
            if folder.startswith('values'):
                text = rewrite_values(text, macros)
            else:
                text = re.sub(r'"@id/', '"@+id/', text)
            with open(d, 'w', encoding='utf-8') as f:
                f.write(text)


def take_in_aars(target):
    with open(os.path.join(target, 'aars.txt')) as f:
        aars = [p for p in f.read().strip().split(os.pathsep) if p]
    classes = os.path.join(target, 'classes')
    res_dirs, packages = [], []
    for aar in sorted(aars):
        name = os.path.basename(aar)[:-4]
        out = os.path.join(target, 'aar', name)
        stamp = os.path.join(classes, '.aar-' + name)
        with zipfile.ZipFile(aar) as z:
            packages.append(manifest_package(z.read('AndroidManifest.xml').decode('utf-8')))
            if not os.path.exists(stamp):
                os.makedirs(classes, exist_ok=True)
                shutil.rmtree(out, ignore_errors=True)
                os.makedirs(out)
                for entry in z.namelist():
                    if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                        with z.open(entry) as jar, zipfile.ZipFile(jar) as j:
                            for member in j.namelist():
                                if not member.endswith('/') and not member.endswith('module-info.class'):
                                    j.extract(member, classes)
                    elif entry.startswith('res/') and not entry.endswith('/'):
                        z.extract(entry, os.path.join(out, 'raw'))
                if os.path.isdir(os.path.join(out, 'raw/res')):
                    copy_res(os.path.join(out, 'raw/res'), os.path.join(out, 'res'))
                open(stamp, 'w').close()
        if os.path.isdir(os.path.join(out, 'res')):
            res_dirs.append(os.path.join(out, 'res'))
    return res_dirs, packages


def lay_out_sources(target, excluded):
    out = os.path.join(target, 'app-src')
    shutil.rmtree(out, ignore_errors=True)
    for top in ('src/main/java', 'stubs'):
        base = os.path.join(ROOT, top)
        for d, _, fs in os.walk(base):
            for f in fs:
                rel = os.path.relpath(os.path.join(d, f), ROOT)
                if rel in excluded or not f.endswith(('.java', '.kt')):
                    continue
                dst = os.path.join(out, os.path.relpath(os.path.join(d, f), base))
                os.makedirs(os.path.dirname(dst), exist_ok=True)
                shutil.copy2(os.path.join(d, f), dst)


def run_aapt(target, res_dirs, packages):
    with open(MANIFEST, encoding='utf-8') as f:
        package = manifest_package(f.read())
    r_out = os.path.join(target, 'generated-sources/r')
    shutil.rmtree(r_out, ignore_errors=True)
    os.makedirs(r_out)
    apk = os.path.join(target, 'resources.ap_')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', MANIFEST, '-I', FRAMEWORK,
           '-S', APP_RES]
    for res in res_dirs:
        cmd += ['-S', res]
    if os.path.isdir(ASSETS):
        cmd += ['-A', ASSETS]
    # R classes the code names in packages of its own (stand-in SDK packages and the pay module)
    packages += ['com.meldevio.paymediation', 'com.bytedance.sdk.open.aweme']
    extra = sorted(set(p for p in packages if p != package))
    cmd += ['-J', r_out, '-F', apk, '--extra-packages', ':'.join(extra)]
    subprocess.run(cmd, check=True)
    config = os.path.join(target, 'test-classes/com/android/tools/test_config.properties')
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, 'w') as f:
        f.write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\n'
                'android_custom_package=%s\n' % (apk, MANIFEST, ASSETS, package))


def main():
    target = os.path.abspath(sys.argv[1])
    excluded = {a[len('--exclude='):] for a in sys.argv[2:] if a.startswith('--exclude=')}
    missing = [e for e in excluded if not os.path.exists(os.path.join(ROOT, e))]
    if missing:
        sys.exit('excluded files that do not exist: %s' % ', '.join(sorted(missing)))
    res_dirs, packages = take_in_aars(target)
    lay_out_sources(target, excluded)
    run_aapt(target, res_dirs, packages)


if __name__ == '__main__':
    main()
