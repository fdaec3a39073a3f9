// Android glue for a plain Maven build (runs at `initialize`, after Maven resolved the plain-jar deps):
//  1. Gradle-style resolution of every <dependency> that carries a `*:*` exclusion (androidx & co publish
//     exact-version ranges and untyped references to AARs that Maven can't handle): highest version wins.
//  2. every AAR -> its classes.jar goes on the compile/test class path; res/ + manifest are extracted.
//  3. aapt (Debian) -> R.java for the app package and every library package with resources, resources.ap_
//  4. BuildConfig.java, and com/android/tools/test_config.properties for Robolectric (binary resources).
import org.eclipse.aether.artifact.DefaultArtifact as AetherArtifact
import org.eclipse.aether.resolution.ArtifactDescriptorRequest
import org.eclipse.aether.resolution.ArtifactRequest
import org.apache.maven.artifact.versioning.ComparableVersion
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

def P = project.properties
def tgt = new File(project.build.directory)
def androidDir = new File(tgt, 'android'); androidDir.mkdirs()
def sys = session.container.lookup(org.eclipse.aether.RepositorySystem)
def rs = session.repositorySession
def repos = project.remoteProjectRepositories

// ---- 1. resolution --------------------------------------------------------------------------
def isRoot = { d -> d.exclusions.any { it.groupId == '*' && it.artifactId == '*' } }
def rootDeps = project.dependencies.findAll(isRoot)
def rootGAs = rootDeps.collect { "${it.groupId}:${it.artifactId}".toString() } as Set
def mavenArtifacts = project.artifacts.findAll { !rootGAs.contains("${it.groupId}:${it.artifactId}".toString()) }
def mavenGAs = mavenArtifacts.collect { "${it.groupId}:${it.artifactId}".toString() } as Set

def norm = { String v -> v ==~ /^[\[\(].*/ ? v.replaceAll(/[\[\]\(\) ]/, '').split(',', -1).find { it } : v }
def descCache = [:]
def descriptor = { String g, String a, String v ->
  descCache.computeIfAbsent("$g:$a:$v".toString()) {
    sys.readArtifactDescriptor(rs, new ArtifactDescriptorRequest(new AetherArtifact(g, a, 'pom', v), repos, null))
  }
}
def best = [:]      // GA -> chosen version (max of requested versions and of POM <dependencyManagement> constraints)
def cons = [:]      // GA -> highest version some visited POM's <dependencyManagement> asks for (Gradle constraints)
def newer = { String a, String b -> b == null || new ComparableVersion(a) > new ComparableVersion(b) }
def forced = [:]
project.dependencyManagement?.dependencies?.each { forced["${it.groupId}:${it.artifactId}".toString()] = it.version }
rootDeps.each { forced["${it.groupId}:${it.artifactId}".toString()] = it.version }
forced.each { k, v -> best[k] = v }
def mavenHitsMain = [] as Set   // GAs Maven resolved itself that the main closure needs
def walk = { List roots, Set hits ->
  def seen = new LinkedHashMap(); def changed = false
  def queue = new ArrayDeque(roots.collect { [it.groupId, it.artifactId, it.type ?: 'jar'] })
  while (!queue.isEmpty()) {
    def (g, a, t) = queue.poll(); def ga = "$g:$a".toString()
    if (seen.containsKey(ga)) { if (t == 'aar') seen[ga] = 'aar'; continue }
    seen[ga] = t
    def desc = descriptor(g, a, best[ga])
    desc.managedDependencies.each { d ->
      def dga = "${d.artifact.groupId}:${d.artifact.artifactId}".toString(); def dv = norm(d.artifact.version)
      if (dv && newer(dv, cons[dga])) cons[dga] = dv
    }
    desc.dependencies.each { d ->
      if (d.optional || !(d.scope in ['compile', 'runtime', ''])) return
      def da = d.artifact; def dga = "${da.groupId}:${da.artifactId}".toString()
      if (mavenGAs.contains(dga)) { hits << dga; return }
      queue << [da.groupId, da.artifactId, da.extension]
      if (forced.containsKey(dga)) return
      def dv = norm(da.version)
      if (cons[dga] && newer(cons[dga], dv)) dv = cons[dga]
      if (newer(dv, best[dga])) { best[dga] = dv; changed = true }
    }
    if (!forced.containsKey(ga) && cons[ga] && newer(cons[ga], best[ga])) { best[ga] = cons[ga]; changed = true }
  }
  [seen, changed]
}
def closure = { List roots, Set hits -> def r; int n = 0; while ((r = walk(roots, hits))[1]) { if (++n > 20) throw new IllegalStateException('no fixpoint') }; r[0] }
def mainRoots = rootDeps.findAll { it.scope in [null, 'compile', 'provided', 'runtime'] }
def testRoots = rootDeps.findAll { it.scope == 'test' }
def mainSet = closure(mainRoots, mavenHitsMain)
def testSet = closure(mainRoots + testRoots, [] as Set)
// e.g. javax.inject arrives test-scoped through robolectric but hilt needs it at compile time
mavenArtifacts.findAll { mavenHitsMain.contains("${it.groupId}:${it.artifactId}".toString()) && it.scope == 'test' }.each { it.scope = 'compile' }

def aarHandler = new DefaultArtifactHandler('aar'); aarHandler.addedToClasspath = true; aarHandler.extension = 'jar'; aarHandler.language = 'java'
def jarHandler = new DefaultArtifactHandler('jar'); jarHandler.addedToClasspath = true; jarHandler.extension = 'jar'; jarHandler.language = 'java'
def fetch = { String g, String a, String ext, String v ->
  try { sys.resolveArtifact(rs, new ArtifactRequest(new AetherArtifact(g, a, ext, v), repos, null)).artifact.file } catch (e) { null }
}
def libs = []      // AAR infos
def added = []
def lockLines = []
// aapt 1 (Debian, Android 10) vs. resources compiled for aapt2 / newer platforms
def sanitize = { File f ->
  def t = f.getText('UTF-8'); def o = t
  t = t.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
  t = t.replaceAll(/<attr name="android:lStar"\s*\/>/, '')
  t = t.replaceAll(/\s+android:lStar="[^"]*"/, '')
  if (t != o) f.setText(t, 'UTF-8')
}
// turns a resolved file into a class-path artifact; an AAR is replaced by its classes.jar
def adopt = { String g, String a, String v, String scope, File file ->
  if (!file.name.endsWith('.aar')) {
    def art = new org.apache.maven.artifact.DefaultArtifact(g, a, v, scope, 'jar', null, jarHandler); art.file = file
    return [art]
  }
  def dir = new File(tgt, "aar/$g/$a-$v")
  def stamp = new File(dir, '.extracted')
  if (!stamp.exists()) {
    dir.deleteDir(); dir.mkdirs()
    new ZipFile(file).withCloseable { z ->
      z.entries().findAll { !it.directory }.each { e ->
        def n = e.name
        // aapt 1 only knows the API-29 framework: skip resource folders qualified for API 30+
        def api = (n =~ /^res\/[^\/]*-v(\d+)\//).with { it.find() ? it.group(1).toInteger() : 0 }
        if (api > 29) return
        if (n in ['classes.jar', 'R.txt', 'AndroidManifest.xml'] || n.startsWith('res/') || (n.startsWith('libs/') && n.endsWith('.jar'))) {
          def f = new File(dir, n); f.parentFile.mkdirs()
          z.getInputStream(e).withCloseable { ins -> f.withOutputStream { it << ins } }
          if (n.startsWith('res/') && n.endsWith('.xml')) sanitize(f)
        }
      }
    }
    stamp.text = file.path
  }
  def classes = new File(dir, 'classes.jar')
  if (!classes.exists()) { new ZipOutputStream(new FileOutputStream(classes)).close() }
  def art = new org.apache.maven.artifact.DefaultArtifact(g, a, v, scope, 'aar', null, aarHandler)
  art.file = classes
  def man = new File(dir, 'AndroidManifest.xml').text
  def m = man =~ /package="([^"]+)"/
  def rtxt = new File(dir, 'R.txt')
  libs << [ga: "$g:$a".toString(), dir: dir, scope: scope, pkg: m.find() ? m.group(1) : null, manifest: man,
           hasRes: rtxt.exists() && rtxt.length() > 0, res: new File(dir, 'res')]
  def res = [art]
  def libsDir = new File(dir, 'libs')
  if (libsDir.isDirectory()) libsDir.eachFileMatch(~/.*\.jar/) { lj ->
    def la = new org.apache.maven.artifact.DefaultArtifact(g, "$a-${lj.name}", v, scope, 'jar', null, jarHandler); la.file = lj; res << la
  }
  res
}
testSet.each { String ga, String t ->
  def (g, a) = ga.split(':'); def v = best[ga]
  def scope = mainSet.containsKey(ga) ? 'compile' : 'test'
  def pom = fetch(g, a, 'pom', v)
  def packaging = pom ? ((pom.text =~ /<packaging>\s*([\w-]+)\s*</).with { it.find() ? it.group(1) : 'jar' }) : 'jar'
  def ext = (t == 'aar' || packaging == 'aar') ? 'aar' : 'jar'
  def file = fetch(g, a, ext, v) ?: fetch(g, a, ext == 'aar' ? 'jar' : 'aar', v)
  if (file == null) { if (packaging != 'pom') log.warn("android-prepare: no artifact for $ga:$v"); return }
  lockLines << "$scope $ga:$v:${file.name.tokenize('.').last()}"
  added.addAll(adopt(g, a, v, scope, file))
}
// AARs that Maven itself resolved (e.g. androidx.test:monitor via robolectric) get the same treatment
mavenArtifacts = mavenArtifacts.collectMany { it.type == 'aar' && it.file ? adopt(it.groupId, it.artifactId, it.version, it.scope, it.file) : [it] }
def all = new LinkedHashSet(mavenArtifacts); all.addAll(added)
project.setResolvedArtifacts(all)
new File(androidDir, 'resolved.txt').text = lockLines.sort().join('\n') + '\n'
log.info("android-prepare: ${added.size()} artifacts resolved Gradle-style (${libs.size()} AARs), see target/android/resolved.txt")

// ---- 3. aapt: R.java for app + library packages, resources.ap_ -------------------------------
def ns = P['android.namespace']
def appId = P['android.applicationId']
def srcManifest = new File(project.basedir, 'src/main/AndroidManifest.xml')
def manifestText = srcManifest.text.replace('${applicationId}', appId)
if (!(manifestText =~ /<manifest[^>]*\spackage=/)) manifestText = manifestText.replaceFirst(/<manifest\b/, "<manifest package=\"$ns\"")
def appManifest = new File(androidDir, 'AndroidManifest.xml'); appManifest.text = manifestText

// ---- Robolectric: merged manifest (app + <activity> entries of AARs, e.g. ui-test-manifest) ------
def acts = libs.collectMany { l -> (l.manifest =~ /(?s)<activity\b[^>]*\/>|<activity\b[^>]*[^\/]>.*?<\/activity>/).collect { it } }
def testManifest = new File(androidDir, 'merged/AndroidManifest.xml'); testManifest.parentFile.mkdirs()   // aapt insists on this file name
testManifest.text = manifestText.replaceFirst(/<\/application>/, java.util.regex.Matcher.quoteReplacement(acts.join('\n') + '\n</application>'))
def rDir = new File(tgt, 'generated-sources/android'); rDir.deleteDir(); rDir.mkdirs()
// one aapt run for main + test libraries: R ids must match the resources.ap_ Robolectric loads
def resLibs = libs.findAll { it.res.isDirectory() && it.res.list().length > 0 }
def extraPkgs = libs.findAll { it.hasRes && it.pkg && it.pkg != ns }.collect { it.pkg }.unique()
def apk = new File(androidDir, 'resources.ap_')
def cmd = [P['android.aapt'], 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', testManifest.path, '-I', P['android.frameworkRes'], '-J', rDir.path, '-F', apk.path,
           '--min-sdk-version', P['android.minSdk'], '--target-sdk-version', P['android.targetSdk'],
           '--version-code', P['android.versionCode'], '--version-name', P['android.versionName']]
def appRes = new File(project.basedir, 'src/main/res')
if (appRes.isDirectory()) cmd += ['-S', appRes.path]
resLibs.each { cmd += ['-S', it.res.path] }
if (extraPkgs) cmd += ['--extra-packages', extraPkgs.join(':')]
def proc = cmd.execute(); def out = new StringBuffer(); proc.consumeProcessOutput(out, out)
if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed:\n$out\ncommand: ${cmd.join(' ')}")
log.info("android-prepare: aapt ok, R for $ns + ${extraPkgs.size()} library packages")

// ---- 4. BuildConfig ------------------------------------------------------------------------------
def bc = new File(rDir, ns.replace('.', '/') + '/BuildConfig.java'); bc.parentFile.mkdirs()
bc.text = """package $ns;

public final class BuildConfig {
  public static final boolean DEBUG = ${Boolean.parseBoolean(P['android.debug'])};
  public static final String APPLICATION_ID = "$appId";
  public static final String BUILD_TYPE = "${Boolean.parseBoolean(P['android.debug']) ? 'debug' : 'release'}";
  public static final int VERSION_CODE = ${P['android.versionCode']};
  public static final String VERSION_NAME = "${P['android.versionName']}";
${P.stringPropertyNames().findAll { it.startsWith('android.buildConfig.') }.sort().collect { "  public static final String ${it.substring(20)} = \"${P[it]}\";\n" }.join('')}}
"""
project.addCompileSourceRoot(rDir.path)
project.addCompileSourceRoot(new File(project.basedir, 'stubs').path)   // stand-ins for outside code (README)

def tc = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties'); tc.parentFile.mkdirs()
tc.text = """android_merged_manifest=${testManifest.absolutePath}
android_resource_apk=${apk.absolutePath}
android_merged_assets=${new File(project.basedir, 'src/main/assets').absolutePath}
android_custom_package=$ns
"""

// ---- kapt input: Kotlin sources only ---------------------------------------------------------------
// src/main/java also holds checked-in Dagger/Hilt output (*_Factory.java, *_HiltModules*.java ...). If kapt saw
// them, Hilt/Dagger would regenerate some (module factories, *_HiltModules) -> "duplicate class". So kapt gets
// a mirror of the .kt files only; after kapt, generated files that have a checked-in twin are deleted
// (android-dedupe execution) and the checked-in copy is what gets compiled.
// Files named in the pom property android.excluded (paths below src/main/java/<namespace>) are kept out of both
// mirrors: they don't compile yet. target/main-src mirrors the rest of src/main/java and is the compile root.
def excluded = (P['android.excluded'] ?: '').split(/\s+/).findAll { it }.collect { (ns.replace('.', '/') + '/' + it).toString() } as Set
def sync = { File root, File dst, Closure take ->
  def want = [] as Set
  root.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    def rel = root.toPath().relativize(f.toPath()).toString()
    if (excluded.contains(rel) || !take(f)) return
    want << rel
    def copy = new File(dst, rel)
    if (!copy.exists() || copy.lastModified() != f.lastModified() || copy.length() != f.length()) {
      copy.parentFile.mkdirs(); java.nio.file.Files.copy(f.toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING, java.nio.file.StandardCopyOption.COPY_ATTRIBUTES)
    }
  }
  if (dst.isDirectory()) dst.eachFileRecurse(groovy.io.FileType.FILES) { f -> if (!want.contains(dst.toPath().relativize(f.toPath()).toString())) f.delete() }
}
def mainJavaDir = new File(project.basedir, 'src/main/java')
def missing = excluded.findAll { !new File(mainJavaDir, it).exists() }
if (missing) log.warn("android-prepare: android.excluded names files that don't exist: ${missing.sort().join(', ')}")
sync(mainJavaDir, new File(tgt, 'kapt-src')) { it.name.endsWith('.kt') }
sync(mainJavaDir, new File(tgt, 'main-src')) { true }
log.info("android-prepare: ${excluded.size()} files kept out of the build (android.excluded)")
// kapt also hands every compile source root to its javac: hide the sources until android-dedupe adds main-src
project.compileSourceRoots.remove(mainJavaDir.path)
project.properties['android.hiddenSourceRoot'] = new File(tgt, 'main-src').path
