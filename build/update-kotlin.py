#!/usr/bin/env python3
"""Finds the Kotlin files that compile, lists them in target/kotlin.txt for build/update-excludes.py, and
leaves their classes in target/classes, where javac and `../shared/gaps` find them.

Run from the project's root after a build (target/classes holds the AARs' classes) and before
`../shared/gaps --again` and build/update-excludes.py:  python3 build/update-kotlin.py
Kotlin compiles first, with the Java sources on its path (-Xjava-source-roots), as the build does; a file with
errors is dropped, and so, in the next round, is each file that then fails without it, until the rest compiles.
"""
import glob, os, re, shutil, subprocess, sys

ROOTS = sorted(glob.glob('[0-9][0-9][0-9]_*/src/main/java'))
JAVA_ROOTS = ROOTS + ['stubs', 'target/generated-sources/r']


def compiler():
    version = re.search(r'<kotlin.version>(.*?)</kotlin.version>', open('pom.xml').read()).group(1)
    m2 = os.path.expanduser('~/.m2/repository/org/jetbrains')
    jars = glob.glob('%s/kotlin/kotlin-compiler/%s/*.jar' % (m2, version))
    jars += glob.glob('%s/kotlin/kotlin-stdlib/%s/*.jar' % (m2, version))
    for name in ('kotlin/kotlin-script-runtime', 'kotlin/kotlin-reflect', 'intellij/deps/trove4j',
                 'kotlinx/kotlinx-coroutines-core-jvm', 'annotations'):
        jars += sorted(glob.glob('%s/%s/*/*.jar' % (m2, name)))[-1:]
    return ':'.join(jars)


def main():
    subprocess.run(['mvn', '-q', '-o', 'dependency:build-classpath', '-DincludeScope=compile',
                    '-Dmdep.outputFile=target/kotlin-cp.txt'], capture_output=True)
    cp = open('target/kotlin-cp.txt').read().strip() + ':target/classes'
    inc = sorted(os.path.join(dp, f) for r in ROOTS for dp, _, fn in os.walk(r) for f in fn if f.endswith('.kt'))
    total = len(inc)
    while True:
        shutil.rmtree('target/kotlin-check', ignore_errors=True)
        r = subprocess.run(['java', '-Xmx6g', '-cp', compiler(), 'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler',
                            '-no-stdlib', '-no-reflect', '-jvm-target', '1.8', '-nowarn', '-cp', cp,
                            '-Xnullability-annotations=@android.annotation:warn',
                            '-d', 'target/kotlin-check', '-Xjava-source-roots=' + ','.join(JAVA_ROOTS)] + inc,
                           capture_output=True, text=True)
        errs = set(re.findall(r'^(\S+\.kt):\d+:\d+: error', r.stdout + r.stderr, re.M)) & set(inc)
        print(len(inc), 'Kotlin files,', len(errs), 'with errors')
        if r.returncode == 0 or not errs:
            break
        inc = [p for p in inc if p not in errs]
    if r.returncode != 0:
        sys.exit('kotlinc failed:\n' + (r.stdout + r.stderr)[-3000:])
    if os.path.exists('target/kotlin-copied.txt'):  # what the last run copied, so that no file left out stays
        for f in open('target/kotlin-copied.txt').read().split('\n'):
            if f and os.path.exists(f):
                os.remove(f)
    copied = [os.path.join('target/classes', os.path.relpath(os.path.join(dp, f), 'target/kotlin-check'))
              for dp, _, fn in os.walk('target/kotlin-check') for f in fn if f.endswith('.class')]
    subprocess.run(['cp', '-r', 'target/kotlin-check/.', 'target/classes/'], check=True)
    open('target/kotlin-copied.txt', 'w').write('\n'.join(copied))
    shutil.rmtree('target/kotlin-classes', ignore_errors=True)  # the build's own output, made anew
    open('target/kotlin.txt', 'w').write('\n'.join(inc))
    print(len(inc), 'of', total, 'Kotlin files compile; build/update-excludes.py writes those it keeps in pom.xml')


if __name__ == '__main__':
    main()
