// Stand-in for Minecraft's resource manager: assets/<ns>/<path> files on the class path and in each folder or .zip under <gameDir>/resourcepacks/.
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;
import java.util.zip.ZipFile;
import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_3300;

public final class Resources implements class_3300 {
    private static Map<String, class_3298> classPathFiles;
    private final Path packsDir;

    /** packsDir may be null: then only the class path is read. */
    public Resources(Path packsDir) { this.packsDir = packsDir; }

    @Override
    public Optional<class_3298> method_14486(class_2960 id) {
        return Optional.ofNullable(files().get("assets/" + id.method_12836() + "/" + id.method_12832()));
    }

    @Override
    public Map<class_2960, class_3298> method_14488(String startingPath, Predicate<class_2960> filter) {
        Map<class_2960, class_3298> out = new LinkedHashMap<>();
        for (Map.Entry<String, class_3298> e : files().entrySet()) {
            String[] parts = e.getKey().split("/", 3);
            if (parts.length < 3 || !parts[0].equals("assets") || !parts[2].startsWith(startingPath + "/")) continue;
            class_2960 id = class_2960.method_43902(parts[1], parts[2]);
            if (id != null && filter.test(id)) out.put(id, e.getValue());
        }
        return out;
    }

    /** Every file, the packs' over the class path's. */
    private Map<String, class_3298> files() {
        Map<String, class_3298> all = new LinkedHashMap<>(classPath());
        // Unlike Minecraft, which reads only the enabled packs and keeps them until a reload,
        // every folder and archive in the packs folder is scanned again on each lookup, and a pack
        // whose name sorts later wins.
        if (packsDir != null && Files.isDirectory(packsDir)) {
            try (Stream<Path> packs = Files.list(packsDir)) {
                for (Path pack : packs.sorted().toList()) read(pack, all);
            } catch (IOException ignored) {}
        }
        return all;
    }

    private static synchronized Map<String, class_3298> classPath() {
        if (classPathFiles == null) {
            classPathFiles = new LinkedHashMap<>();
            for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) read(Path.of(entry), classPathFiles);
        }
        return classPathFiles;
    }

    private static void read(Path source, Map<String, class_3298> into) {
        String pack = source.getFileName().toString();
        if (Files.isDirectory(source)) {
            Path assets = source.resolve("assets");
            if (!Files.isDirectory(assets)) return;
            try (Stream<Path> walk = Files.walk(assets)) {
                for (Path f : walk.filter(Files::isRegularFile).toList()) {
                    into.put(source.relativize(f).toString().replace(File.separatorChar, '/'), new class_3298(() -> Files.newInputStream(f)));
                }
            } catch (IOException ignored) {}
        } else if (pack.endsWith(".zip") || pack.endsWith(".jar")) {
            try (ZipFile zip = new ZipFile(source.toFile())) {
                List<String> names = zip.stream().filter(z -> !z.isDirectory() && z.getName().startsWith("assets/")).map(z -> z.getName()).toList();
                for (String name : names) {
                    into.put(name, new class_3298(() -> {
                        ZipFile z = new ZipFile(source.toFile());
                        return z.getInputStream(z.getEntry(name));
                    }));
                }
            } catch (IOException ignored) {}
        }
    }
}
