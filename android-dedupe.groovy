// After kapt: drop generated sources that also exist (checked in) under src/main/java (mirrored in target/main-src);
// the checked-in copy wins.
def gen = new File(project.build.directory, 'generated-sources/kapt/compile')
def src = new File(project.build.directory, 'main-src')
def dropped = []
if (gen.isDirectory()) gen.eachFileRecurse(groovy.io.FileType.FILES) { f ->
  def rel = gen.toPath().relativize(f.toPath()).toString()
  if (new File(src, rel).exists()) { f.delete(); dropped << rel }
}
log.info("android-dedupe: kept checked-in copies of ${dropped.size()} generated files: ${dropped.sort().join(', ')}")
def hidden = project.properties['android.hiddenSourceRoot']
if (hidden && !project.compileSourceRoots.contains(hidden)) project.addCompileSourceRoot(hidden)
