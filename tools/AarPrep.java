/*
 * Unpacks the compiled classes and resource files from a list of AAR archives, then runs aapt on
 * them. main walks each archive: nested jars go through unjar and res/ entries go straight to
 * copy, and each archive's resource directory is added to one shared aapt argument list. Both
 * paths go through copy, which replaces any file already at the target, so a file that appears
 * again later wins. The command is finished only after all archives are read, and a nonzero exit
 * code aborts the build.
 */
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step (run by maven-antrun): unpacks each AAR's classes.jar and libs/*.jar into
 * target/classes, its res/ into target/aar-res, then runs Debian's aapt to make R and
 * target/resources.ap_ from src/main/res and those resources.
 * Arguments: framework-res.apk, the AAR files joined by the path separator.
 */
public class AarPrep {
    public static void main(String[] args) throws Exception {
        Path classes = Paths.get("target/classes");
        Path resRoot = Paths.get("target/aar-res");
        Path rDir = Paths.get("target/generated-sources/r");
        Files.createDirectories(classes);
        Files.createDirectories(rDir);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--extra-packages", "android.support.v7.appcompat:android.support.coordinatorlayout:android.support.compat",
                "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"));
        String list = args.length > 1 ? args[1] : "";
        for (String aar : list.split(File.pathSeparator)) {
            if (aar.isEmpty()) continue;
            // Each archive gets a directory named by its file name, e.g. lib.aar becomes
            // target/aar-res/lib.aar.
            Path res = resRoot.resolve(Paths.get(aar).getFileName().toString());
            try (ZipFile zip = new ZipFile(aar)) {
                boolean hasRes = false;
                for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                    String name = e.getName();
                    if (e.isDirectory()) continue;
                    if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                        // The nested jar is read fully into memory because unjar needs its own
                        // stream over it.
                        unjar(zip.getInputStream(e).readAllBytes(), classes);
                    } else if (name.startsWith("res/")) {
                        hasRes = true;
                        // substring(4) strips "res/", so res/values/a.xml lands at
                        // <dir>/values/a.xml.
                        copy(zip.getInputStream(e), res.resolve(name.substring(4)));
                    }
                }
                // An extra -S is added only for archives that had resources, in list order, after
                // src/main/res.
                if (hasRes) {
                    cmd.add("-S");
                    cmd.add(res.toString());
                }
            }
        }
        cmd.addAll(List.of("-I", args[0], "-J", rDir.toString(), "-F", "target/resources.ap_"));
        // inheritIO shows aapt's output on this console, and waitFor blocks until it exits.
        int rc = new ProcessBuilder(cmd).inheritIO().start().waitFor();
        if (rc != 0) throw new IllegalStateException("aapt failed: " + rc);
    }

    private static void unjar(byte[] jar, Path out) throws Exception {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Only .class entries are kept.
                if (!e.isDirectory() && e.getName().endsWith(".class")) copy(in, out.resolve(e.getName()));
            }
        }
    }

    private static void copy(InputStream in, Path to) throws Exception {
        Files.createDirectories(to.getParent());
        Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
    }
}
