#!/usr/bin/env python3
"""Rewrites the compiler's <excludes> in pom.xml to the Java files that do not compile yet.

Run from the project's root after a build (target/classes holds the AARs' classes) and after
`../shared/gaps --again`:  python3 build/update-excludes.py
It takes every source file (one copy of each class that stands twice), compiles them with javac and drops every file whose references
reach a file with errors, until the set compiles; then names the rest in <excludes>, by folder where
a whole folder (across all source roots) is out. The copies that stand in two parts stay out.
The Kotlin files that build/update-kotlin.py compiled stay in only while all the project's classes
that they use are built too; a Kotlin file dropped takes its Java users with it, until both sets hold.
"""
import glob, os, re, shutil, subprocess, sys, importlib.machinery, importlib.util

ROOTS = sorted(glob.glob('[0-9][0-9][0-9]_*/src/main/java')) + ['stubs', 'target/generated-sources/r']
# One class, two parts: both paths are excluded; README says which copy is built.
TWO_PARTS = ['com/zaltatro/fm/mycenter/CollectFragment.java', 'com/zaltatro/fm/mycenter/RecentFragment.java',
             'com/zaltatro/ringtone/fragment/RingtoneHistoryFragment.java'] + [
    'com/zaltatro/android/mediatransfer/aptransfer/fragment/%s.java' % n for n in
    ('TransferHistoryAdapter', 'SelectSongAdapter', 'WifiTransferSelectFragment', 'WifiTransferMainFragment1')]
# The copy of each that is built, named in the compiler's arguments.
BUILT = ['004_fm/src/main/java/com/zaltatro/fm/mycenter/%s.java' % n for n in ('CollectFragment', 'RecentFragment')] + [
    '006_ringtone/src/main/java/com/zaltatro/ringtone/fragment/RingtoneHistoryFragment.java'] + [
    '%s/src/main/java/com/zaltatro/android/mediatransfer/aptransfer/fragment/%s.java' % p for p in
    (('003_fragment', 'TransferHistoryAdapter'), ('003_fragment', 'SelectSongAdapter'),
     ('001_com', 'WifiTransferSelectFragment'), ('001_com', 'WifiTransferMainFragment1'))]


def load_gaps():
    path = os.path.join('..', 'shared', 'gaps')
    loader = importlib.machinery.SourceFileLoader('gaps', path)
    spec = importlib.util.spec_from_loader('gaps', loader)
    mod = importlib.util.module_from_spec(spec)
    loader.exec_module(mod)
    return mod


def rel(p):
    for r in ROOTS:
        if p.startswith(r + '/'):
            return os.path.relpath(p, r)
    return p


def main():
    gaps = load_gaps()
    files = gaps.sources()
    graph = gaps.graph(files)
    bycls = {}
    for p in files:
        m = re.search(r'^\s*package\s+([\w.]+)', open(p, encoding='utf-8', errors='replace').read(), re.M)
        bycls[(m.group(1) if m else '') + '.' + os.path.basename(p)[:-5]] = p
    for p in files:  # fully qualified references, which the gaps graph does not follow
        src = open(p, encoding='utf-8', errors='replace').read()
        for q in set(re.findall(r'\b((?:[a-z]\w*\.)+[A-Z]\w*)', src)):
            if bycls.get(q, p) != p:
                graph[p].add(bycls[q])
        # same-package names after a "//" inside a string, which the gaps graph reads as a comment
        pkg = os.path.dirname(rel(p)).replace('/', '.')
        for n in set(re.findall(r'\b[A-Z]\w*\b', re.sub(r'//[^\n]*|/\*.*?\*/', '', re.sub(r'"(?:\\.|[^"\\\n])*"', '""', src), flags=re.S))):
            if bycls.get(pkg + '.' + n, p) != p:
                graph[p].add(bycls[pkg + '.' + n])
    inc = {os.path.normpath(p) for p in files if p.endswith('.java') and rel(p) not in TWO_PARTS} | set(BUILT)
    cp = subprocess.run(['mvn', '-q', '-o', 'dependency:build-classpath', '-Dmdep.outputFile=target/cp.txt'],
                        capture_output=True)
    cp = open('target/cp.txt').read().strip() + ':target/classes'
    kotlin = open('target/kotlin.txt').read().split()
    while True:
        inc = compiling(inc, graph, gaps, cp)
        dropped = kotlin_out(kotlin, inc, bycls)
        if not dropped:
            break
        kotlin = [k for k in kotlin if k not in dropped]
    write_kotlin(kotlin)
    write_excludes(inc)


def compiling(inc, graph, gaps, cp):
    while True:
        with open('target/inc.txt', 'w') as f:
            f.write('\n'.join(sorted(inc)))
        r = subprocess.run(['javac', '-J-Xmx6g', '-proc:none', '-nowarn', '-encoding', 'UTF-8', '-Xmaxerrs', '100000',
                            '-cp', cp, '-sourcepath', ':'.join(ROOTS), '-d', 'target/excludes-check', '@target/inc.txt'],
                           capture_output=True, text=True)
        errs = {os.path.normpath(os.path.relpath(m) if m.startswith('/') else m)
                for m in re.findall(r'^(\S+\.java):\d+: error', r.stdout + r.stderr, re.M)}
        drop = {p for p in inc if p in errs or gaps.closure(graph, p) & errs}
        print(len(inc), 'files,', len(errs), 'with errors, dropping', len(drop))
        if errs and not drop:
            sys.exit('errors in files that no kept file reaches: ' + ' '.join(sorted(errs)[:5]))
        if not errs:
            return inc
        inc -= drop


def kotlin_out(kotlin, inc, bycls):
    """the Kotlin files whose classes use a project class that is not built; their classes leave target/classes"""
    out = subprocess.run(['javap', '-v'] + glob.glob('target/kotlin-check/**/*.class', recursive=True),
                         capture_output=True, text=True).stdout
    ktfile, origin = {}, {}
    for k in glob.glob('[0-9][0-9][0-9]_*/src/main/java/**/*.kt', recursive=True):
        m = re.search(r'^\s*package\s+([\w.]+)', open(k, encoding='utf-8', errors='replace').read(), re.M)
        ktfile[((m.group(1) + '.') if m else '') + os.path.basename(k)] = k
    for cls, src in re.findall(r'^Classfile \S*?target/kotlin-check/(\S+)\.class.*?^SourceFile: "(\S+)"', out, re.M | re.S):
        name = cls.replace('/', '.')
        origin[name] = ktfile.get(name.rsplit('.', 1)[0] + '.' + src if '.' in name else src)
    deps = subprocess.run(['jdeps', '--multi-release', '17', '-verbose:class', '-filter:none', 'target/kotlin-check'],
                          capture_output=True, text=True).stdout
    java = {c: p for c, p in bycls.items() if p.endswith('.java')}
    built = {c for c, p in java.items() if p in inc}
    bad = set()
    for a, b in re.findall(r'^\s+(\S+)\s+->\s+(\S+)', deps, re.M):
        top = b.split('$')[0]
        if origin.get(a) in kotlin and (top in java and top not in built or origin.get(b) not in kotlin + [None]):
            bad.add(origin[a])
    for c, k in origin.items():
        if k in bad:
            for f in glob.glob('target/classes/' + c.replace('.', '/') + '.class'):
                os.remove(f)
    print(len(kotlin), 'Kotlin files,', len(bad), 'using classes not built')
    return bad


def write_kotlin(kotlin):
    every = sorted(glob.glob('[0-9][0-9][0-9]_*/src/main/java/**/*.kt', recursive=True))
    if sorted(kotlin) == every:  # all compile: named by their source folders
        kotlin = sorted({k.split('/src/main/java/')[0] + '/src/main/java' for k in kotlin})
    pom = open('pom.xml').read()
    a = pom.index('<sourceDirs>') + len('<sourceDirs>')
    b = pom.index('</sourceDirs>')
    indent = re.search(r'\n(\s*)<sourceDirs>', pom).group(1) + '  '
    body = ''.join('\n%s<sourceDir>${project.basedir}/%s</sourceDir>' % (indent, p) for p in kotlin)
    open('pom.xml', 'w').write(pom[:a] + body + '\n' + indent[:-2] + pom[b:])
    print(len(kotlin), 'Kotlin files or folders in the build')


def write_excludes(inc):
    status = {}
    for r in ROOTS[:-1]:
        for dp, _, fn in os.walk(r):
            for f in fn:
                if f.endswith('.java'):
                    p = os.path.join(dp, f)
                    status.setdefault(rel(p), []).append(p in inc)
    out = {k for k, v in status.items() if not all(v) or k in TWO_PARTS}
    kept_dirs = set()
    for k in status:
        if k not in out:
            parts = k.split('/')[:-1]
            kept_dirs.update('/'.join(parts[:i]) for i in range(1, len(parts) + 1))
    lines = set()
    for k in out:
        parts = k.split('/')[:-1]
        top = next(('/'.join(parts[:i]) for i in range(1, len(parts) + 1) if '/'.join(parts[:i]) not in kept_dirs), None)
        lines.add(top + '/**' if top else k)
    pom = open('pom.xml').read()
    before = set(re.findall(r'<exclude>(.*?)</exclude>', pom))
    for line in sorted(lines - before):  # the list should only shrink: say what left the build
        print('newly excluded:', line)
    a = pom.index('<compilerArgs>') + len('<compilerArgs>')
    b = pom.index('</compilerArgs>')
    indent = re.search(r'\n(\s*)<compilerArgs>', pom).group(1) + '  '
    args = ['<arg>-nowarn</arg>', '<arg>-Xmaxerrs</arg><arg>2000</arg>'] + [
        '<arg>${project.basedir}/%s</arg>' % p for p in BUILT if p in inc]
    pom = pom[:a] + ''.join('\n' + indent + x for x in args) + '\n' + indent[:-2] + pom[b:]
    a = pom.index('<excludes>') + len('<excludes>')
    b = pom.index('</excludes>')
    indent = re.search(r'\n(\s*)<excludes>', pom).group(1) + '  '
    body = ''.join('\n%s<exclude>%s</exclude>' % (indent, l) for l in sorted(lines))
    open('pom.xml', 'w').write(pom[:a] + body + '\n' + indent[:-2] + pom[b:])
    print(len(status) - len(out), 'files in the build,', len(lines), 'exclude lines')


if __name__ == '__main__':
    main()
