/*
 * Reads the R.java that aapt generated and compares each id it shares with the committed R,
 * outside styleable, with the committed value; then checks that air.actionbar.R gives two
 * resources the same ids.
 */
package air;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import air.zhiji.meiyo.R;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

/** The resources aapt compiled carry the ids of the committed R, and air.actionbar.R carries the same. */
public class RPinningTest {
	@Test
	public void aaptIdsMatchTheCommittedR() throws Exception {
		String generated = Files.readString(Path.of("target/aapt-gen/air/zhiji/meiyo/R.java"));
		// Group 1 catches a nested class header, which sets the type for the fields after it;
		// groups 2 and 3 catch a field name and its hex value.
		Matcher m = Pattern.compile("class (\\w+) \\{|int (\\w+)=(0x\\w+);").matcher(generated);
		String type = null;
		int compared = 0;
		while (m.find()) {
			if (m.group(1) != null) {
				type = m.group(1);
				continue;
			}
			if (type.equals("styleable")) continue;
			Class<?> committed = Class.forName(R.class.getName() + "$" + type);
			int expected;
			try {
				expected = committed.getField(m.group(2)).getInt(null);
			} catch (NoSuchFieldException notInCommittedR) {
				continue;
			}
			// The hex is parsed as a long and then narrowed, so a value above 0x7fffffff keeps its
			// bit pattern instead of throwing.
			assertEquals(type + "/" + m.group(2), expected, (int) Long.parseLong(m.group(3).substring(2), 16));
			compared++;
		}
		assertTrue(compared > 0);
		assertEquals(R.string.app_name, air.actionbar.R.string.app_name);
		assertEquals(R.drawable.ic_launcher, air.actionbar.R.drawable.ic_launcher);
	}
}
