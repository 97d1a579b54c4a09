/*
 * Reads the resource ids from a committed R.java and the resource names that one or more res
 * folders define, then writes two aapt inputs that reproduce those ids. readR collects type to
 * field to hex id in file order. scan and scanValues fill a second map of type to field name to
 * resource name, where the field name is the resource name with dots turned into underscores, as
 * R.java spells it. main joins the two maps, and every id field is both pinned and declared. A
 * field of any other type is pinned only when some res folder defines a matching name.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build step: the committed R.java holds the ids compiled into the code, so aapt must give each
 * resource the same id. Writes OUT/values/public.xml pinning every R.id and every other resource
 * that the res folders define, and OUT/values/ids.xml defining each R.id.
 * Usage: java PinResourceIds.java R.java OUT RES...
 */
public class PinResourceIds {
    /**
     * Matches a nested class header; the captured name becomes the resource type for the fields
     * that follow it.
     */
    private static final Pattern CLASS = Pattern.compile("static final class (\\w+)");
    /**
     * Only int fields with an eight-digit hex literal count, so int[] arrays and decimal constants
     * are passed over.
     */
    private static final Pattern FIELD = Pattern.compile("static final int (\\w+) = (0x[0-9a-fA-F]{8});");
    /**
     * Matches the opening tag of a values resource; group 2 is the attribute text up to the first
     * '>'.
     */
    private static final Pattern VALUE = Pattern.compile(
            "<(string|color|dimen|style|attr|string-array|integer-array|array|item|bool|integer|plurals|declare-styleable)\\b([^>]*)>");
    /**
     * Takes the first name attribute of a tag; scanValues skips a name that begins with android:.
     */
    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]+)\"");
    /**
     * Used only for item tags, whose type attribute gives the resource type, as in <item type="id"
     * name="x"/>.
     */
    private static final Pattern TYPE = Pattern.compile("\\btype=\"([^\"]+)\"");

    public static void main(String[] args) throws IOException {
        Map<String, Map<String, String>> ids = readR(Path.of(args[0]));
        // Later res folders overwrite earlier ones for the same type and field name; a path that
        // is not a folder adds nothing.
        Map<String, Map<String, String>> defined = new HashMap<>();
        for (int i = 2; i < args.length; i++) {
            scan(Path.of(args[i]), defined);
        }
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        StringBuilder idx = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (Map.Entry<String, Map<String, String>> type : ids.entrySet()) {
            // A type that no res folder defines gets an empty map, so its fields are left out of
            // public.xml unless the type is id.
            Map<String, String> names = defined.getOrDefault(type.getKey(), Map.of());
            for (Map.Entry<String, String> field : type.getValue().entrySet()) {
                String name = names.get(field.getKey());
                // Ids come from R.java itself and are declared in ids.xml, so an id keeps its
                // value even if no layout holds its @+id.
                if (type.getKey().equals("id")) {
                    name = field.getKey();
                    idx.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n");
                }
                // Example: R.string.app_name = 0x7f0a0001 with <string name="app_name"> in a
                // values folder gives <public type="string" name="app_name" id="0x7f0a0001"/>; an
                // R.drawable field with no file of that name is dropped.
                if (name != null) {
                    pub.append("  <public type=\"").append(type.getKey()).append("\" name=\"").append(name)
                            .append("\" id=\"").append(field.getValue()).append("\"/>\n");
                }
            }
        }
        // Both files go into OUT/values, created if absent, and replace any earlier output.
        Path values = Path.of(args[1], "values");
        Files.createDirectories(values);
        Files.writeString(values.resolve("public.xml"), pub.append("</resources>\n"), StandardCharsets.UTF_8);
        Files.writeString(values.resolve("ids.xml"), idx.append("</resources>\n"), StandardCharsets.UTF_8);
    }

    /** type -> (field name -> id), in the order R.java gives them. */
    private static Map<String, Map<String, String>> readR(Path r) throws IOException {
        // LinkedHashMap at both levels keeps R.java's order of types and fields.
        Map<String, Map<String, String>> ids = new LinkedHashMap<>();
        String type = null;
        for (String line : Files.readAllLines(r, StandardCharsets.UTF_8)) {
            Matcher c = CLASS.matcher(line);
            // A class line only switches the current type; a field before the first class line is
            // ignored because type is still null.
            if (c.find()) {
                type = c.group(1);
                continue;
            }
            Matcher f = FIELD.matcher(line);
            // styleable holds attribute indexes rather than resource ids, so it is never pinned.
            if (f.find() && type != null && !type.equals("styleable")) {
                ids.computeIfAbsent(type, k -> new LinkedHashMap<>()).put(f.group(1), f.group(2));
            }
        }
        return ids;
    }

    /** Records type -> (field name -> resource name) for what a res folder defines. */
    private static void scan(Path res, Map<String, Map<String, String>> defined) throws IOException {
        if (!Files.isDirectory(res)) {
            return;
        }
        List<Path> files = new ArrayList<>();
        // Depth 2 reaches the files directly inside each qualifier folder, such as drawable-hdpi.
        try (Stream<Path> walk = Files.walk(res, 2)) {
            walk.filter(Files::isRegularFile).forEach(files::add);
        }
        for (Path file : files) {
            // The qualifier suffix is cut, so layout-land and layout both give type layout.
            String folder = file.getParent().getFileName().toString().split("-")[0];
            String fileName = file.getFileName().toString();
            if (folder.equals("values")) {
                scanValues(Files.readString(file, StandardCharsets.UTF_8), defined);
            } else {
                // Drops the extension, and a .9 before it, so icon.9.png and icon.png both give
                // icon.
                String name = fileName.replaceFirst("(\\.9)?\\.[^.]+$", "");
                put(defined, folder, name);
                if (fileName.endsWith(".xml")) {
                    // Every @+id in any XML file outside values, whether a layout, a menu or
                    // another kind, counts as a defined id.
                    Matcher m = Pattern.compile("@\\+id/(\\w+)").matcher(Files.readString(file, StandardCharsets.UTF_8));
                    while (m.find()) {
                        put(defined, "id", m.group(1));
                    }
                }
            }
        }
    }

    private static void scanValues(String xml, Map<String, Map<String, String>> defined) {
        Matcher m = VALUE.matcher(xml);
        while (m.find()) {
            Matcher n = NAME.matcher(m.group(2));
            // A tag with no name attribute is skipped.
            if (!n.find() || n.group(1).startsWith("android:")) {
                continue;
            }
            String tag = m.group(1);
            // integer-array maps to array, declare-styleable makes no entry, an item takes its
            // type from its type attribute and is skipped without one, and any other tag is its
            // own type.
            String type = switch (tag) {
                case "string-array", "integer-array" -> "array";
                case "declare-styleable" -> null;
                case "item" -> {
                    Matcher t = TYPE.matcher(m.group(2));
                    yield t.find() ? t.group(1) : null;
                }
                default -> tag;
            };
            if (type != null) {
                put(defined, type, n.group(1));
            }
        }
    }

    private static void put(Map<String, Map<String, String>> defined, String type, String name) {
        // The key is the field name R.java uses: Theme.App becomes Theme_App, which maps back to
        // the name that public.xml needs. A repeated name rewrites the same value.
        defined.computeIfAbsent(type, k -> new HashMap<>()).put(name.replace('.', '_'), name);
    }
}
