/*
 * Pins resource ids for a build step by reading R.java into a map from "type/name" to its int
 * value, then scanning each subfolder of the res folder. Files outside values folders each define
 * one resource named after the file, and their text is searched for @+id names; values files
 * define one resource for each named tag. Layout ids that R.java knows but no values file declares
 * are written to ids_pinned.xml, and every defined resource with a value in R.java gets a public
 * entry in public.xml with that value.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build step: pins the ids of the resources in a res folder to the values of the committed R.java.
 * Usage: java src/build/PinIds.java R.java resFolder
 * Writes resFolder/values/public.xml for every defined resource that R.java names, and
 * resFolder/values/ids_pinned.xml declaring the layouts' @+id names that R.java names.
 */
public class PinIds {
	public static void main(String[] args) throws IOException {
		Map<String, Integer> ids = new TreeMap<>(); // "type/name" -> value
		String type = null;
		// The first alternative sets the current type from a class header, and each later "int
		// name = value;" is filed under it; "int[]" fields do not match because "int" must be
		// followed by a space, and Integer.decode takes hex like 0x7f010000 as well as negative
		// values.
		Matcher m = Pattern.compile("class (\\w+) \\{|int (\\w+) = (-?\\w+);").matcher(Files.readString(Path.of(args[0])));
		while (m.find()) {
			if (m.group(1) != null) type = m.group(1);
			else ids.put(type + "/" + m.group(2), Integer.decode(m.group(3)));
		}
		Path res = Path.of(args[1]);
		Set<String> defined = new TreeSet<>(); // "type/name" as R names it, mapped to the real name
		Map<String, String> realName = new TreeMap<>();
		Set<String> layoutIds = new TreeSet<>();
		Pattern value = Pattern.compile("<(string-array|integer-array|array|string|color|dimen|style|bool|integer|plurals|attr|item)\\b([^>]*)>");
		Pattern name = Pattern.compile("name=\"([^\"]+)\"");
		Pattern itemType = Pattern.compile("type=\"([^\"]+)\"");
		Pattern plusId = Pattern.compile("@\\+id/(\\w+)");
		try (Stream<Path> dirs = Files.list(res)) {
			for (Path dir : (Iterable<Path>) dirs::iterator) {
				// The type is the folder name before the first "-", so drawable-hdpi and drawable
				// both give drawable.
				String dirType = dir.getFileName().toString().split("-")[0];
				try (Stream<Path> files = Files.list(dir)) {
					for (Path f : (Iterable<Path>) files::iterator) {
						String file = f.getFileName().toString();
						// Files that are not XML, such as images, get empty text and so yield no
						// @+id names.
						String text = file.endsWith(".xml") ? Files.readString(f, StandardCharsets.UTF_8) : "";
						if (!dirType.equals("values")) {
							// The name stops at the first dot, so icon.9.png gives icon.
							String n = file.substring(0, file.indexOf('.'));
							defined.add(dirType + "/" + n);
							realName.put(dirType + "/" + n, n);
							Matcher p = plusId.matcher(text);
							while (p.find()) layoutIds.add(p.group(1));
							continue;
						}
						Matcher v = value.matcher(text);
						while (v.find()) {
							Matcher n = name.matcher(v.group(2));
							if (!n.find()) continue;
							String t = v.group(1);
							if (t.equals("item")) {
								Matcher it = itemType.matcher(v.group(2));
								if (!it.find()) continue; // an item inside a style or an array
								t = it.group(1);
							}
							// string-array and integer-array both count as array.
							if (t.endsWith("array")) t = "array";
							// Dots in a name become underscores for the lookup key, so style
							// Theme.Dark is keyed style/Theme_Dark but keeps its dotted name in
							// realName for the output.
							String key = t + "/" + n.group(1).replace('.', '_');
							defined.add(key);
							realName.put(key, n.group(1));
						}
					}
				}
			}
		}
		StringBuilder idXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		for (String id : layoutIds)
			if (ids.containsKey("id/" + id) && !defined.contains("id/" + id)) {
				idXml.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
				defined.add("id/" + id);
				realName.put("id/" + id, id);
			}
		StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		// The sorted set keeps the output order stable, and keys that R.java lacks are skipped.
		for (String key : defined) {
			Integer id = ids.get(key);
			if (id == null) continue;
			// %08x prints the value as eight hex digits, e.g. 0x7f010000; a negative value prints
			// as its unsigned form, such as ffffffff for -1.
			pub.append(String.format("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n",
					key.substring(0, key.indexOf('/')), realName.get(key), id));
		}
		// The values folder may be missing when res has none yet.
		Files.createDirectories(res.resolve("values"));
		Files.writeString(res.resolve("values/ids_pinned.xml"), idXml.append("</resources>\n"));
		Files.writeString(res.resolve("values/public.xml"), pub.append("</resources>\n"));
	}
}
