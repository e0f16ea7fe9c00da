// Build step: copies src/main/res to the build's res folder and pins every resource there to the id
// that the given R.java holds: values/public.xml for each defined resource, values/ids.xml for each
// id that the layouts only name as @+id/. Usage: java build/ResIds.java <res> <out-res> <R.java>
import java.io.IOException;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;

public class ResIds {
    public static void main(String[] args) throws IOException {
        // Arguments are the source res folder, the output res folder and the R.java whose ids are
        // pinned, in that order; a missing argument throws before anything is read or deleted.
        Path src = Paths.get(args[0]), out = Paths.get(args[1]), rJava = Paths.get(args[2]);
        Map<String, Map<String, String>> r = new HashMap<>();
        String type = null;
        // Reads R.java one line at a time: a "class x {" line makes x the current type, and a
        // later "int name=0x..." line under it records r[type][name]. For example "class string {"
        // followed by "public static final int app_name=0x7f0a0001;" gives r["string"]["app_name"]
        // = "0x7f0a0001". A line matching neither pattern is ignored.
        for (String line : Files.readAllLines(rJava)) {
            Matcher c = Pattern.compile("class (\\w+) \\{").matcher(line);
            Matcher f = Pattern.compile("int (\\w+)=(0x[0-9a-f]+);").matcher(line);
            // Fields under the styleable class are never stored, so they never become public ids.
            if (c.find()) type = c.group(1);
            else if (f.find() && !"styleable".equals(type))
                r.computeIfAbsent(type, k -> new HashMap<>()).put(f.group(1), f.group(2));
        }
        // Empties the output folder first so files removed from src do not linger. Reverse path
        // order puts each child before its parent, so every folder is already empty when it is
        // deleted.
        if (Files.exists(out)) try (Stream<Path> s = Files.walk(out)) {
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
        Set<String> defined = new TreeSet<>(); // "type/name"
        Set<String> plusIds = new TreeSet<>();
        // Group 2 is the attribute text up to the first '>', which attr() searches for name, type
        // and format.
        Pattern value = Pattern.compile("<(string|color|dimen|bool|integer|style|array|string-array|integer-array|plurals|item|attr)\\b([^>]*)>");
        Pattern plusId = Pattern.compile("@\\+id/(\\w+)");
        try (Stream<Path> s = Files.walk(src)) {
            for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Path target = out.resolve(src.relativize(p).toString());
                Files.createDirectories(target.getParent());
                Files.copy(p, target);
                // Drops the qualifier, so "drawable-hdpi" and "values-v21" give "drawable" and
                // "values".
                String folder = p.getParent().getFileName().toString().split("-")[0];
                String file = p.getFileName().toString();
                // A file outside values is a resource named by its file name up to the first dot:
                // "bg.9.png" gives "drawable/bg". The same name under several qualifiers collapses
                // into one set entry.
                if (!folder.equals("values")) defined.add(folder + "/" + file.substring(0, file.indexOf('.')));
                if (!file.endsWith(".xml")) continue;
                String text = Files.readString(p);
                // Every XML file, values included, is searched for @+id/ names.
                Matcher m = plusId.matcher(text);
                while (m.find()) plusIds.add(m.group(1));
                if (!folder.equals("values")) continue;
                m = value.matcher(text);
                while (m.find()) {
                    String tag = m.group(1), attrs = m.group(2);
                    String name = attr(attrs, "name");
                    // A tag with no name, or one overriding an android: name, defines nothing of
                    // its own here.
                    if (name == null || name.startsWith("android:")) continue;
                    // An item defines a resource only through its type attribute: <item type="id"
                    // name="x"/> gives "id/x". An item without a type is skipped.
                    if (tag.equals("item")) { tag = attr(attrs, "type"); if (tag == null) continue; }
                    // An attr with no format is taken as a reference to an existing attribute, not
                    // a new one.
                    if (tag.equals("attr") && attr(attrs, "format") == null) continue;
                    if (tag.endsWith("-array")) tag = "array";
                    defined.add(tag + "/" + name);
                }
            }
        }
        StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : plusIds)
            if (defined.add("id/" + id)) ids.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String d : defined) {
            String t = d.substring(0, d.indexOf('/')), name = d.substring(t.length() + 1);
            // R.java fields use underscores where resource names have dots, so style
            // "AppTheme.NoBar" is looked up as "AppTheme_NoBar".
            String id = r.getOrDefault(t, Map.of()).get(name.replace('.', '_'));
            // A resource missing from R.java is reported on stderr and left without a pinned id;
            // the build carries on.
            if (id == null) { System.err.println("ResIds: " + d + " is not in R.java"); continue; }
            pub.append("    <public type=\"").append(t).append("\" name=\"").append(name)
               .append("\" id=\"").append(id).append("\"/>\n");
        }
        // Creates values in case the source had no values folder.
        Files.createDirectories(out.resolve("values"));
        Files.writeString(out.resolve("values/ids_gen.xml"), ids.append("</resources>\n"));
        Files.writeString(out.resolve("values/public.xml"), pub.append("</resources>\n"));
    }

    /**
     * Returns the first key="value" in attrs, or null when it is absent or its value is empty; \b
     * stops "name" matching inside a longer word such as "xname".
     */
    private static String attr(String attrs, String key) {
        Matcher m = Pattern.compile("\\b" + key + "=\"([^\"]+)\"").matcher(attrs);
        return m.find() ? m.group(1) : null;
    }
}
