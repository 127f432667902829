// Android build steps that Maven lacks, run in generate-sources (see pom.xml):
// unpack each aar (Jetifier for those still on the support library), put its classes.jar on the
// classpath, merge the manifests, run aapt, write the R classes and Robolectric's test_config.
import com.android.manifmerger.ManifestMerger2
import com.android.manifmerger.ManifestSystemProperty
import com.android.manifmerger.MergingReport
import com.android.tools.build.jetifier.core.config.ConfigParser
import com.android.tools.build.jetifier.processor.FileMapping
import com.android.tools.build.jetifier.processor.Processor
import com.android.utils.StdLogger
import org.objectweb.asm.ClassReader
import org.objectweb.asm.ClassWriter
import org.objectweb.asm.commons.ClassRemapper
import org.objectweb.asm.commons.Remapper

import java.nio.file.Files
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

def props = project.properties
def appPackage = props['app.package']
def target = new File(project.build.directory)
def base = project.basedir
target.mkdirs()

def unzip = { File zip, File into ->
    new ZipFile(zip).withCloseable { z ->
        z.entries().each { ZipEntry e ->
            def out = new File(into, e.name)
            if (e.directory) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            out.withOutputStream { o -> o << z.getInputStream(e) }
        }
    }
}

// 1. aar dependencies
def jarHandler = project.artifacts.find { it.type == 'jar' }.artifactHandler
def aars = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(target, "aars/${a.groupId}-${a.artifactId}-${a.version}")
    if (!new File(dir, '.done').exists()) {
        def aar = a.file
        def support = new ZipFile(aar).withCloseable { z ->
            def e = z.getEntry('classes.jar')
            def found = false
            if (e) {
                def jar = new java.util.zip.ZipInputStream(z.getInputStream(e))
                while (!found && jar.nextEntry) found = new String(jar.readAllBytes(), 'ISO-8859-1').contains('android/support/')
            }
            found
        }
        if (support) {
            def jetified = new File(target, "jetified/${aar.name}")
            jetified.parentFile.mkdirs()
            Processor.getField('Companion').get(null).createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null)
                .transform([new FileMapping(aar, jetified)] as Set, true)
            aar = jetified
        }
        unzip(aar, dir)
        // aapt v1 does not know aapt2's <id name="…"/>
        if (new File(dir, 'res').exists()) new File(dir, 'res').eachFileRecurse { f ->
            if (f.name.endsWith('.xml') && f.parentFile.name.startsWith('values')) {
                def text = f.text
                def fixed = text.replaceAll(/<id\s+name="([^"]*)"\s*\/>/, '<item type="id" name="$1"/>')
                if (fixed != text) f.text = fixed
            }
        }
        def classes = new File(dir, 'classes.jar')
        if (!classes.exists()) new ZipOutputStream(new FileOutputStream(classes)).close()
        new File(dir, '.done').text = ''
    }
    a.file = new File(dir, 'classes.jar')
    a.artifactHandler = jarHandler
    aars << dir
}

// 2. manifests
def merged = new File(target, 'AndroidManifest.xml')
def invoker = ManifestMerger2.newMerger(new File(base, 'src/main/AndroidManifest.xml'),
        new StdLogger(StdLogger.Level.WARNING), ManifestMerger2.MergeType.APPLICATION)
        .setPlaceHolderValue('applicationId', props['app.id'])
aars.each { d -> def m = new File(d, 'AndroidManifest.xml'); if (m.exists()) invoker.addLibraryManifest(m) }
def report = invoker.merge()
if (report.result.error) throw new RuntimeException("manifest merge failed: ${report.loggingRecords}")
merged.text = report.getMergedDocument(MergingReport.MergedManifestKind.MERGED)

// 3. aapt: resource package and R
def rGen = new File(target, 'generated-sources/r')
rGen.deleteDir(); rGen.mkdirs()
def symbols = new File(target, 'r-symbols'); symbols.mkdirs()
def apk = new File(target, 'resources.ap_')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', merged.path, '-I', props['framework.res'], '-J', rGen.path, '-F', apk.path,
           '--output-text-symbols', symbols.path, '--rename-manifest-package', props['app.id']]
def appRes = new File(base, 'src/main/res')
if (appRes.exists()) cmd += ['-S', appRes.path]
aars.each { d -> def r = new File(d, 'res'); if (r.exists() && r.list().length) cmd += ['-S', r.path] }
aars.each { d -> def as_ = new File(d, 'assets'); if (as_.exists()) cmd += ['-A', as_.path] }
def proc = cmd.execute()
def err = new StringBuffer()
proc.consumeProcessOutput(new StringBuffer(), err)
if (proc.waitFor() != 0) throw new RuntimeException("aapt failed:\n${err}")
new File(rGen, appPackage.replace('.', '/') + '/Manifest.java').delete()

// each library's R holds the symbols of its own R.txt, with the ids of the final R.txt
def finalIds = [:]
new File(symbols, 'R.txt').eachLine { l ->
    def m = l =~ /^(\S+) (\S+) (\S+) (.*)$/
    if (m) finalIds["${m[0][2]} ${m[0][3]}"] = [m[0][1], m[0][4]]
}
def byPackage = [:].withDefault { new TreeMap() }
aars.each { d ->
    def rtxt = new File(d, 'R.txt'), man = new File(d, 'AndroidManifest.xml')
    if (!rtxt.exists() || !man.exists()) return
    def pkg = (man.text =~ /package="([^"]+)"/)[0][1]
    if (pkg == appPackage) return
    rtxt.eachLine { l ->
        def m = l =~ /^\S+ (\S+) (\S+) /
        if (m && finalIds["${m[0][1]} ${m[0][2]}"]) byPackage[pkg]["${m[0][1]} ${m[0][2]}"] = finalIds["${m[0][1]} ${m[0][2]}"]
    }
}
byPackage.each { pkg, syms ->
    def out = new StringBuilder("package ${pkg};\n\npublic final class R {\n")
    syms.groupBy { k, v -> k.split(' ')[0] }.each { type, entries ->
        out << "  public static final class ${type} {\n"
        entries.each { k, v ->
            def value = v[0] == 'int[]' ? v[1].replace('{', '{ ').replace('}', ' }') : v[1]
            out << "    public static final ${v[0]} ${k.split(' ')[1]} = ${value};\n"
        }
        out << "  }\n"
    }
    out << "}\n"
    def f = new File(rGen, pkg.replace('.', '/') + '/R.java')
    f.parentFile.mkdirs()
    f.text = out.toString()
}

// 4. what Robolectric reads
def testConfig = new File(target, 'test-classes/com/android/tools/test_config.properties')
testConfig.parentFile.mkdirs()
testConfig.text = "android_merged_manifest=${merged.path}\nandroid_resource_apk=${apk.path}\nandroid_custom_package=${appPackage}\n"

// 5. the synthetic-views compiler plugin, moved from the embeddable compiler's names to kotlinc's
def extensions = new File(target, 'kotlin-android-extensions.jar')
if (!extensions.exists()) {
    def source = new File(session.localRepository.basedir,
            "org/jetbrains/kotlin/kotlin-android-extensions/${props['kotlin.version']}/kotlin-android-extensions-${props['kotlin.version']}.jar")
    def shaded = 'org/jetbrains/kotlin/com/intellij/'
    def remapper = new Remapper() {
        @Override
        String map(String name) { name.startsWith(shaded) ? 'com/intellij/' + name.substring(shaded.length()) : name }
    }
    new ZipFile(source).withCloseable { z ->
        new ZipOutputStream(new FileOutputStream(extensions)).withCloseable { o ->
            z.entries().each { ZipEntry e ->
                if (e.directory) return
                byte[] bytes = z.getInputStream(e).bytes
                if (e.name.endsWith('.class')) {
                    def w = new ClassWriter(0)
                    new ClassReader(bytes).accept(new ClassRemapper(w, remapper), 0)
                    bytes = w.toByteArray()
                } else if (e.name.startsWith('META-INF/services/')) {
                    bytes = new String(bytes, 'UTF-8').replace('org.jetbrains.kotlin.com.intellij.', 'com.intellij.').getBytes('UTF-8')
                }
                o.putNextEntry(new ZipEntry(e.name))
                o.write(bytes)
                o.closeEntry()
            }
        }
    }
}

// 6. sources: src/main/java less the exclusions, the stand-ins of stubs/android, R
def patterns = props['build.exclusions'].readLines()*.trim().findAll { it }.collect { p ->
    ~('^' + p.replace('.', '\\.').replace('**', '\u0000').replace('*', '[^/]*').replace('\u0000', '.*') + '$')
}
def mirror = new File(target, 'main-src')
mirror.deleteDir()
def javaRoot = new File(base, 'src/main/java').toPath()
Files.walk(javaRoot).filter { Files.isRegularFile(it) }.each { f ->
    def rel = javaRoot.relativize(f).toString()
    if (patterns.any { rel ==~ it }) return
    def link = mirror.toPath().resolve(rel)
    Files.createDirectories(link.parent)
    Files.createSymbolicLink(link, f.toAbsolutePath())
}
project.compileSourceRoots.clear()
project.addCompileSourceRoot(mirror.path)
def stubs = new File(base, 'stubs/android')
if (stubs.exists()) project.addCompileSourceRoot(stubs.path)
project.addCompileSourceRoot(rGen.path)
