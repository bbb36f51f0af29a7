package air.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The error log: Record appends a timestamped entry to the log file, then ends the process. */
@RunWith(RobolectricTestRunner.class)
public class CollectInfoTest {

	/** Lets everything through but the end of the JVM, which it notes and refuses. */
	private static class NoExit extends SecurityManager {
		final List<Integer> Exits = new ArrayList<>();

		@Override
		public void checkPermission(Permission Perm) {
		}

		@Override
		public void checkExit(int Status) {
			Exits.add(Status);
			throw new SecurityException("exit " + Status);
		}
	}

	private static void Record(NoExit Guard, String Info) {
		try {
			new CollectInfo().Record(Info, RuntimeEnvironment.getApplication());
			fail("Record returned");
		} catch (SecurityException Err) {
			assertEquals("exit 0", Err.getMessage());
		}
	}

	@Test
	public void recordAppendsATimestampedEntryToTheLogFileBeforeTheProcessEnds() throws Exception {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		File log = new File(app.GetRootFilePath() + app.GetFilePath() + app.GetLogPath(), app.GetLogName());
		NoExit guard = new NoExit();
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(guard);
		try {
			Record(guard, "java.io.IOException: first");
			Record(guard, "java.io.IOException: second");
		} finally {
			System.setSecurityManager(before);
		}
		assertEquals(List.of(0, 0), guard.Exits);
		String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		Matcher entry = Pattern.compile("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d=====>.*?\"java\\.io\\.IOException: (\\w+)\"\r\n-+\"\r\n").matcher(text);
		assertTrue(text, entry.find());
		assertEquals("first", entry.group(1));
		assertTrue(entry.group(), entry.group().contains("CollectInfoTest"));
		assertTrue(text, entry.find());
		assertEquals("second", entry.group(1));
		assertEquals(text.length(), entry.end());
	}
}
