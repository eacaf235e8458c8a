/*
 * Prepares an Android project for a build and test run without the Android toolchain's usual
 * steps: source trees minus an exclusion list go to target/main-src, AAR archives are extracted
 * and their jars merged into class folders, and their resource folders are rewritten before one
 * aapt run produces R.java and app.apk. State is shared through static fields: main sets target
 * first, fills frameworkAttrs from a dump of the framework apk, and gathers macros from every main
 * AAR before any resource is rewritten. After aapt runs, the app's R is made non-final so that a
 * generated R for each library package can extend its nested classes.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by exec-maven-plugin at generate-sources (java build/Prepare.java target appPackage):
 * copies the sources that build/excluded.txt does not leave out (and stubs/java) to target/main-src,
 * unpacks the AARs that copy-dependencies put under target/aars, merges their jars into the class
 * folders, rewrites their resources into a form that Debian's aapt (v1) reads, and runs aapt, which
 * makes R and the resource apk that Robolectric loads.
 */
public class Prepare {
    /**
     * Used twice: as the source of known android: attribute names and as aapt's -I include.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * root is the working directory at launch, which relative paths such as src/main/res also rely
     * on; target is set only in main, before any other method reads it.
     */
    static Path root = Paths.get("").toAbsolutePath(), target;
    /**
     * Names of android: attributes the framework apk defines; dropUnknown keeps only these, so it
     * must be filled before rewriteRes runs.
     */
    static Set<String> frameworkAttrs = new HashSet<>();
    /**
     * Macro name to value across all main AARs; a later definition of the same name overwrites an
     * earlier one.
     */
    static Map<String, String> macros = new HashMap<>();

    public static void main(String[] args) throws Exception {
        target = Paths.get(args[0]);
        String appPackage = args[1];
        copySources();
        // Only the main AARs' extracted folders are returned; the test AARs' resources never reach
        // aapt.
        List<Path> mainAars = unpack(target.resolve("aars/main"), target.resolve("classes"));
        unpack(target.resolve("aars/test"), target.resolve("test-classes"));
        // A dump line containing "android:attr/textColor:" adds textColor to frameworkAttrs.
        for (String line : run(List.of("aapt", "d", "resources", FRAMEWORK)).split("\n")) {
            Matcher m = Pattern.compile("android:attr/([A-Za-z0-9_]+):").matcher(line);
            if (m.find()) frameworkAttrs.add(m.group(1));
        }
        // The app's own manifest and res come first; each rewritten AAR res folder is appended
        // later as another -S.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-crunch",
                "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"));
        Map<String, Path> packages = new TreeMap<>();
        // Macros are collected from every AAR before any rewrite, so a macro defined in one AAR
        // resolves in another's files.
        for (Path aar : mainAars) {
            if (Files.isDirectory(aar.resolve("res"))) for (Path f : walk(aar.resolve("res"))) collectMacros(f);
        }
        for (Path aar : mainAars) {
            String pkg = manifestPackage(aar);
            // Sorted by package; an AAR with a package already seen replaces the earlier one. An
            // AAR without res still gets an R below.
            if (pkg != null) packages.put(pkg, aar);
            if (!Files.isDirectory(aar.resolve("res"))) continue;
            Path out = target.resolve("aar-res").resolve(aar.getFileName());
            rewriteRes(aar.resolve("res"), out);
            cmd.addAll(List.of("-S", out.toString()));
        }
        Path gen = target.resolve("generated-sources/app");
        Files.createDirectories(gen);
        cmd.addAll(List.of("-I", FRAMEWORK, "-J", gen.toString(), "-F", target.resolve("app.apk").toString()));
        // A non-zero aapt exit throws here and stops the build.
        run(cmd);
        // With -m, R.java sits under the package path, e.g. a.b.app gives a/b/app/R.java.
        Path appR = gen.resolve(appPackage.replace('.', '/')).resolve("R.java");
        // R and its nested classes lose final so library R classes can extend them.
        String r = Files.readString(appR).replace("public final class R", "public class R")
                .replace("public static final class", "public static class");
        Files.writeString(appR, r);
        List<String> nested = new ArrayList<>();
        Matcher m = Pattern.compile("public static class (\\w+)").matcher(r);
        while (m.find()) nested.add(m.group(1));
        // Removed so no library R is written over the app's own R.
        packages.remove(appPackage);
        for (String pkg : packages.keySet()) {
            // Each library's nested class extends the app's class of the same name, so a library's
            // R.string.x reaches the static field aapt generated once in the app R.
            StringBuilder sb = new StringBuilder("package " + pkg + ";\npublic final class R {\n");
            for (String n : nested) sb.append("  public static final class ").append(n).append(" extends ")
                    .append(appPackage).append(".R.").append(n).append(" {}\n");
            sb.append("}\n");
            Path p = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(p.getParent());
            Files.writeString(p, sb.toString());
        }
    }

    /**
     * An entry matches only the exact path relative to its source root, with no wildcards; blank
     * lines and lines starting with # are ignored.
     */
    static void copySources() throws IOException {
        Set<String> excluded = new HashSet<>();
        Path list = root.resolve("build/excluded.txt");
        if (Files.exists(list)) for (String l : Files.readAllLines(list)) {
            l = l.trim();
            if (!l.isEmpty() && !l.startsWith("#")) excluded.add(l);
        }
        Path out = target.resolve("main-src");
        // walk returns only regular files, so old files are deleted but empty directories stay.
        if (Files.exists(out)) for (Path p : walk(out)) Files.delete(p);
        // Files.copy has no REPLACE_EXISTING here, so a path present in both roots throws
        // FileAlreadyExistsException.
        for (Path dir : List.of(root.resolve("src/main/java"), root.resolve("stubs/java"))) {
            if (!Files.isDirectory(dir)) continue;
            for (Path f : walk(dir)) {
                String rel = dir.relativize(f).toString();
                if (excluded.contains(rel)) continue;
                Path dest = out.resolve(rel);
                Files.createDirectories(dest.getParent());
                Files.copy(f, dest, StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
    }

    static List<Path> unpack(Path aarDir, Path classes) throws IOException {
        List<Path> result = new ArrayList<>();
        if (!Files.isDirectory(aarDir)) return result;
        Files.createDirectories(classes);
        Path stamp = classes.resolve(".aars-merged");
        List<Path> aars = walk(aarDir).stream().filter(a -> a.toString().endsWith(".aar")).collect(Collectors.toList());
        StringBuilder id = new StringBuilder();
        // The id lists each AAR's path and size; any change re-merges every jar, while a same-size
        // replacement does not.
        for (Path aar : aars) id.append(aar).append(Files.size(aar)).append('\n');
        boolean merge = !Files.exists(stamp) || !Files.readString(stamp).equals(id.toString());
        for (Path aar : aars) {
            Path x = target.resolve("aar-x").resolve(aar.getFileName().toString().replace(".aar", ""));
            String size = String.valueOf(Files.size(aar));
            // .done holds the archive size; extraction is redone when it is missing or the size
            // differs.
            if (!Files.exists(x.resolve(".done")) || !Files.readString(x.resolve(".done")).equals(size)) {
                if (Files.exists(x)) for (Path p : walk(x)) Files.delete(p);
                // Closing the ZipInputStream inside unzip also closes this stream.
                unzip(Files.newInputStream(aar), x, null);
                Files.writeString(x.resolve(".done"), size);
            }
            if (merge) {
                List<Path> jars = new ArrayList<>(List.of(x.resolve("classes.jar")));
                if (Files.isDirectory(x.resolve("libs"))) jars.addAll(walk(x.resolve("libs")));
                // Jar manifests are skipped; a class present in two jars keeps the later copy,
                // since unzip replaces existing files.
                for (Path j : jars) if (Files.exists(j) && j.toString().endsWith(".jar"))
                    unzip(Files.newInputStream(j), classes, "META-INF/MANIFEST.MF");
            }
            result.add(x);
        }
        // Written only after every AAR is handled, so an interrupted run merges again next time.
        Files.writeString(stamp, id.toString());
        return result;
    }

    /**
     * With skip null no entry is skipped. Directory entries are skipped, so parent folders are
     * created for each file.
     */
    static void unzip(InputStream in, Path to, String skip) throws IOException {
        try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(in))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                if (e.isDirectory() || e.getName().equals(skip)) continue;
                Path p = to.resolve(e.getName()).normalize();
                Files.createDirectories(p.getParent());
                Files.copy(z, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Returns the first package="…" in the manifest, or null when there is no manifest or no
     * match.
     */
    static String manifestPackage(Path aar) throws IOException {
        Path mf = aar.resolve("AndroidManifest.xml");
        if (!Files.exists(mf)) return null;
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(mf));
        return m.find() ? m.group(1) : null;
    }

    static void collectMacros(Path f) throws IOException {
        // Only .xml files directly inside a values folder, e.g. values or values-night.
        if (!f.toString().endsWith(".xml") || !f.getParent().getFileName().toString().startsWith("values")) return;
        Matcher m = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>").matcher(Files.readString(f));
        while (m.find()) macros.put(m.group(1), m.group(2).trim());
    }

    /**
     * Folder names ending in -v and digits, e.g. drawable-v31 gives 31.
     */
    static final Pattern VERSIONED = Pattern.compile(".*-v(\\d+)$");

    static void rewriteRes(Path res, Path out) throws IOException {
        if (Files.exists(out)) for (Path p : walk(out)) Files.delete(p);
        for (Path f : walk(res)) {
            String folder = f.getParent().getFileName().toString();
            Matcher v = VERSIONED.matcher(folder);
            // Folders for API 30 and above are skipped entirely: values-v31 is dropped, values-v21
            // kept.
            if (v.matches() && Integer.parseInt(v.group(1)) >= 30) continue;
            Path dest = out.resolve(res.relativize(f).toString());
            Files.createDirectories(dest.getParent());
            if (!f.toString().endsWith(".xml")) { Files.copy(f, dest); continue; }
            String s = Files.readString(f);
            // Up to three passes let a macro whose value names another macro resolve; a reference
            // is replaced only before " or <, so value="@macro/m" with m mapped to @string/s
            // becomes value="@string/s".
            for (int i = 0; i < 3 && s.contains("@macro/"); i++)
                for (Map.Entry<String, String> e : macros.entrySet()) s = s.replace("@macro/" + e.getKey() + "\"", e.getValue() + "\"")
                        .replace("@macro/" + e.getKey() + "<", e.getValue() + "<");
            s = s.replaceAll("<macro name=\"[^\"]+\">[^<]*</macro>", "");
            if (folder.startsWith("values")) {
                s = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                s = s.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                // A percentage dimen such as 50% becomes a generic dimen item.
                s = s.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" name=\"$1\">$2</item>");
                // Renamed without the colon, so the attribute is declared locally and the android:
                // patterns below no longer match it.
                s = s.replaceAll("<attr name=\"android:lStar\"\\s*/>", "<attr name=\"android_lStar\"/>");
                // Drops format from android: attr declarations, whether format comes after name or
                // just before it.
                s = s.replaceAll("(<attr name=\"android:[A-Za-z0-9_]+\") format=\"[^\"]*\"", "$1")
                        .replaceAll("<attr format=\"[^\"]*\" (name=\"android:[A-Za-z0-9_]+\")", "<attr $1");
                s = dropUnknown(s, Pattern.compile("<attr name=\"android:([A-Za-z0-9_]+)\"\\s*/>"));
                s = dropUnknown(s, Pattern.compile("<item name=\"android:([A-Za-z0-9_]+)\">[^<]*</item>"));
            } else {
                // Outside values folders, @id/ references become @+id/, so the id is created even
                // when no values file declares it.
                s = s.replace("\"@id/", "\"@+id/");
            }
            // Runs on every xml file: any android: attribute the framework lacks is removed along
            // with its leading whitespace.
            s = dropUnknown(s, Pattern.compile("\\s+android:([A-Za-z0-9_]+)=\"[^\"]*\""));
            Files.writeString(dest, s);
        }
    }

    /**
     * Group 1 is the attribute name. A known match is put back verbatim, with quoteReplacement
     * keeping $ and \ literal; an unknown match becomes empty.
     */
    static String dropUnknown(String s, Pattern p) {
        Matcher m = p.matcher(s);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, frameworkAttrs.contains(m.group(1)) ? Matcher.quoteReplacement(m.group()) : "");
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Regular files only; the stream is closed before returning.
     */
    static List<Path> walk(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            List<Path> l = s.filter(Files::isRegularFile).collect(Collectors.toList());
            return l;
        }
    }

    /**
     * stderr is merged into stdout and read fully before waitFor. On failure the output is printed
     * and the message names the first three words, e.g. "failed: aapt package -f".
     */
    static String run(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) {
            System.err.println(out);
            throw new RuntimeException("failed: " + String.join(" ", cmd.subList(0, Math.min(3, cmd.size()))));
        }
        return out;
    }
}
