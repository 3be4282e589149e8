/*
 * Everything runs in one pass through main, with each path built from the three arguments.
 * listAars names the AARs, and unpack spreads each one into its own folder and a class tree. The
 * main AARs' res folders and manifest packages become aapt inputs. readR parses the committed
 * R.java, definedResources scans a fresh copy of the project's res, and writePublic adds pin files
 * to that copy, so all three run before aapt. Afterwards readR parses the generated app R, and
 * main compares its ids with the committed ones and then deletes it. The test configuration is
 * written last.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven at generate-sources (single-file program, no dependencies):
 * unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes on
 * the class path, compiles src/main/res with the libraries' resources through Debian's aapt,
 * pinning every project resource to the id the committed R.java gives it, writes the libraries'
 * R classes, and writes Robolectric's test_config.properties.
 *
 * Arguments: project directory, build directory, framework-res.apk.
 */
public class PrepareAndroid {
    /**
     * Names both the folder of the generated app R that main checks and deletes, and the package
     * written into the test configuration.
     */
    static final String APP_PACKAGE = "com.minenia.vivense";

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path target = Path.of(args[1]);
        Path framework = Path.of(args[2]);

        Set<String> mainAars = listAars(target.resolve("aars/main"));
        Set<String> testAars = listAars(target.resolve("aars/test"));
        // An AAR copied for both scopes is handled once, as a main library, so its classes land
        // only in target/classes and its res joins aapt.
        testAars.removeAll(mainAars);

        Path unpacked = target.resolve("aar");
        List<Path> libraryRes = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        // mainAars is a TreeSet, so libraries are unpacked and their res folders handed to aapt in
        // alphabetical file-name order on every run.
        for (String aar : mainAars) {
            Path dir = unpack(target.resolve("aars/main").resolve(aar), unpacked, target.resolve("classes"));
            if (Files.isDirectory(dir.resolve("res"))) {
                libraryRes.add(dir.resolve("res"));
            }
            // The package goes to aapt's --extra-packages so an R class is written for that
            // library too; a missing manifest or package attribute gives null and no extra R is
            // asked for.
            String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
            if (pkg != null) {
                packages.add(pkg);
            }
        }
        // Test-only AARs add classes to target/test-classes; their unpacked res is never passed to
        // aapt.
        for (String aar : testAars) {
            unpack(target.resolve("aars/test").resolve(aar), unpacked, target.resolve("test-classes"));
        }

        // Read before anything is built: its ids are both the pins written into app-res and the
        // values the generated R is checked against.
        Map<String, Map<String, Long>> committed = readR(base.resolve("src/main/java/com/minenia/vivense/R.java"));
        Path appRes = target.resolve("app-res");
        // app-res is rebuilt from scratch so a resource deleted from src/main/res does not survive
        // from an earlier run; the pin files go into this copy, never into src.
        deleteTree(appRes);
        copyTree(base.resolve("src/main/res"), appRes);
        Map<String, Set<String>> defined = definedResources(appRes);
        writePublic(appRes.resolve("values"), defined, committed);

        Path gen = target.resolve("generated-sources/r");
        deleteTree(gen);
        Files.createDirectories(gen);
        // -f overwrites resources.ap_, -m writes R.java under package folders, which the appR path
        // below relies on, --auto-add-overlay lets later -S folders add resources the first lacks,
        // and --non-constant-id emits fields without final, which readR accepts.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--non-constant-id", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", framework.toString(), "-J", gen.toString(),
                "-F", target.resolve("resources.ap_").toString(),
                "--extra-packages", String.join(":", packages), "-S", appRes.toString()));
        // aapt gives the first -S folder precedence on duplicate names, so the app's copy, added
        // first, wins over the libraries.
        for (Path res : libraryRes) {
            cmd.add("-S");
            cmd.add(res.toString());
        }
        // inheritIO sends aapt's messages to the build log; waitFor blocks until it exits, and a
        // non-zero code stops the build before ids are compared.
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        // The committed R.java is the app's; the generated one only checks that the pins held.
        Path appR = gen.resolve(APP_PACKAGE.replace('.', '/')).resolve("R.java");
        Map<String, Map<String, Long>> generated = readR(appR);
        List<String> wrong = new ArrayList<>();
        // Only resources the committed R names are checked, since want is null otherwise; a pinned
        // name that aapt left out gives got null and is reported.
        defined.forEach((type, names) -> {
            for (String name : names) {
                // R fields replace dots with underscores, so a style named Theme.Main is looked up
                // as Theme_Main in both maps.
                Long want = committed.getOrDefault(type, Map.of()).get(name.replace('.', '_'));
                Long got = generated.getOrDefault(type, Map.of()).get(name.replace('.', '_'));
                if (want != null && !want.equals(got)) {
                    wrong.add(type + "." + name + " is " + got + ", R.java says " + want);
                }
            }
        });
        // Deleted before the check can throw, so once aapt has succeeded the committed file is the
        // only R for the app package, whatever the check finds.
        Files.delete(appR);
        if (!wrong.isEmpty()) {
            throw new IllegalStateException("resource ids differ from R.java: " + wrong);
        }

        // Created even when empty, because the configuration below points at it.
        Path assets = target.resolve("assets");
        Files.createDirectories(assets);
        Path config = target.resolve("generated-test-resources/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // The manifest given is the source one as it stands, and the resource APK is the one aapt
        // wrote above.
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_merged_assets=" + assets + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    /**
     * Sorted file names ending in .aar; a missing folder, such as one with no test AARs, gives an
     * empty set rather than an error.
     */
    static Set<String> listAars(Path dir) throws IOException {
        Set<String> names = new TreeSet<>();
        if (Files.isDirectory(dir)) {
            try (Stream<Path> files = Files.list(dir)) {
                files.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".aar")).forEach(names::add);
            }
        }
        return names;
    }

    /** Unzips one AAR, rewriting what aapt 1 cannot read, and expands its jars into classes. */
    static Path unpack(Path aar, Path into, Path classes) throws IOException {
        // Each AAR gets its own folder named after the file without .aar, emptied first so entries
        // from an older copy do not linger.
        Path dir = into.resolve(aar.getFileName().toString().replace(".aar", ""));
        deleteTree(dir);
        Files.createDirectories(dir);
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                String name = e.getName();
                if (e.isDirectory()) {
                    continue;
                }
                // Reads only the current entry, because ZipInputStream ends the stream at the
                // entry boundary.
                byte[] data = zip.readAllBytes();
                // classes.jar and jars under libs/ are expanded into the class output and not kept
                // in the unpack folder.
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    expandJar(data, classes);
                    continue;
                }
                if (name.startsWith("res/values") && name.endsWith(".xml")) {
                    data = fixValues(new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                }
                // Entries whose names normalize to a path outside dir, for example through ../,
                // are skipped.
                Path out = dir.resolve(name).normalize();
                if (!out.startsWith(dir)) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                Files.write(out, data);
            }
        }
        return dir;
    }

    /**
     * Two regex rewrites: <id name="foo"/> becomes <item type="id" name="foo"/>, and <attr
     * format="color" name="android:textColor" loses its format, leaving <attr
     * name="android:textColor"; attrs outside android: keep their format, and the match needs
     * format before name.
     */
    static String fixValues(String xml) {
        xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        return xml.replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"", "<attr name=\"$1\"");
    }

    /**
     * Files from every jar land in one tree, so a later jar replaces any identical path from an
     * earlier one; META-INF entries are skipped, and Files.copy reads just the current entry.
     */
    static void expandJar(byte[] jar, Path classes) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new java.io.ByteArrayInputStream(jar))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) {
                    continue;
                }
                Path out = classes.resolve(e.getName()).normalize();
                if (!out.startsWith(classes)) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Returns the first package="..." attribute anywhere in the manifest text, or null when the
     * file or the attribute is missing.
     */
    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) {
            return null;
        }
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    /** type -> name -> value of every "public static int" field of an R.java. */
    static Map<String, Map<String, Long>> readR(Path r) throws IOException {
        Map<String, Map<String, Long>> out = new TreeMap<>();
        // A field counts only after the first nested class line and is filed under the most recent
        // one; fields before any class are dropped.
        String type = null;
        Pattern clazz = Pattern.compile("static final class (\\w+)");
        // Needs a space after int, so int[] styleable arrays never match; final is optional so
        // both R forms parse.
        Pattern field = Pattern.compile("public static (?:final )?int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+);");
        for (String line : Files.readAllLines(r)) {
            Matcher c = clazz.matcher(line);
            if (c.find()) {
                type = c.group(1);
                continue;
            }
            Matcher f = field.matcher(line);
            if (type != null && f.find()) {
                String v = f.group(2);
                // Hex and decimal both parse: 0x7f010000 gives 2130771968.
                long value = v.startsWith("0x") ? Long.parseLong(v.substring(2), 16) : Long.parseLong(v);
                out.computeIfAbsent(type, k -> new TreeMap<>()).put(f.group(1), value);
            }
        }
        return out;
    }

    /** The resources that the project's own res folder defines, by R type. */
    static Map<String, Set<String>> definedResources(Path res) throws IOException {
        Map<String, Set<String>> out = new TreeMap<>();
        // Group 1 is the element, group 2 the type of an item element, group 3 the name;
        // whitespace must follow the element name, so <string name="a"> matches and a bare
        // <string> does not.
        Pattern valueItem = Pattern.compile("<(string|color|dimen|style|attr|array|string-array|integer|bool|item type=\"(\\w+)\")\\s[^>]*?name=\"([^\"]+)\"");
        Pattern newId = Pattern.compile("@\\+id/(\\w+)");
        try (Stream<Path> files = Files.walk(res)) {
            for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Qualifiers are dropped from the folder name: drawable-hdpi counts as drawable
                // and values-pt as values.
                String dir = p.getParent().getFileName().toString().split("-")[0];
                String file = p.getFileName().toString();
                if (dir.equals("values")) {
                    Matcher m = valueItem.matcher(Files.readString(p));
                    while (m.find()) {
                        // <item type="id" name="x"> is filed under id, and string-array under
                        // array, as R names it.
                        String type = m.group(2) != null ? m.group(2) : m.group(1).replace("string-array", "array");
                        out.computeIfAbsent(type, k -> new TreeSet<>()).add(m.group(3));
                    }
                    continue;
                }
                // File resources are named up to the first dot, so icon.9.png and icon.png both
                // give icon.
                out.computeIfAbsent(dir, k -> new TreeSet<>()).add(file.substring(0, file.indexOf('.')));
                if (file.endsWith(".xml")) {
                    // Any XML outside values, not only layouts, can create ids with @+id/.
                    Matcher m = newId.matcher(Files.readString(p));
                    while (m.find()) {
                        out.computeIfAbsent("id", k -> new TreeSet<>()).add(m.group(1));
                    }
                }
            }
        }
        return out;
    }

    /** Pins each defined resource that R.java names to its value there (dots in names become _). */
    static void writePublic(Path values, Map<String, Set<String>> defined, Map<String, Map<String, Long>> committed)
            throws IOException {
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // Every id found by definedResources is declared in generated_ids.xml, whether or not
        // R.java pins it.
        for (String id : defined.getOrDefault("id", Set.of())) {
            ids.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
        }
        defined.forEach((type, names) -> {
            for (String name : names) {
                // Only names that R.java already holds get a public line; new resources are left
                // for aapt to number.
                Long value = committed.getOrDefault(type, Map.of()).get(name.replace('.', '_'));
                if (value != null) {
                    // The id is written in hex, so 2130706433 becomes 0x7f000001; the name keeps
                    // its dots, the form resource files use.
                    pub.append("    <public type=\"").append(type).append("\" name=\"").append(name)
                            .append("\" id=\"0x").append(Long.toHexString(value)).append("\"/>\n");
                }
            }
        });
        Files.createDirectories(values);
        Files.writeString(values.resolve("generated_public.xml"), pub.append("</resources>\n"));
        Files.writeString(values.resolve("generated_ids.xml"), ids.append("</resources>\n"));
    }

    static void copyTree(Path from, Path to) throws IOException {
        // A missing source still yields an empty target folder, so aapt's -S argument exists.
        if (!Files.isDirectory(from)) {
            Files.createDirectories(to);
            return;
        }
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk lists a folder before its contents, so each parent is created before
            // files are copied into it.
            for (Path p : (Iterable<Path>) files::iterator) {
                Path out = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(out);
                } else {
                    Files.copy(p, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) {
            return;
        }
        try (Stream<Path> files = Files.walk(dir)) {
            // Sorting paths in reverse puts each child before its parent (a/b before a), so every
            // folder is already empty when it is deleted.
            for (Path p : (Iterable<Path>) files.sorted((a, b) -> b.compareTo(a))::iterator) {
                Files.delete(p);
            }
        }
    }
}
