/*
 * Runs CollectInfo.Record twice under Robolectric and reads the log file back, requiring both
 * entries to be there in call order.
 */
package air.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import air.StubServer;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The error log: Record appends a timestamped entry to the log file, then ends the process. */
@RunWith(RobolectricTestRunner.class)
public class CollectInfoTest {

	private static void Record(String Info) {
		// Each Record call must end with exit status 0, as StubServer.ExitStatus reports it.
		assertEquals(0, StubServer.ExitStatus(() -> new CollectInfo().Record(Info, RuntimeEnvironment.getApplication())));
	}

	@Test
	public void recordAppendsATimestampedEntryToTheLogFileBeforeTheProcessEnds() throws Exception {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// The directory is the three path getters concatenated, with no separator added between
		// them.
		File log = new File(app.GetRootFilePath() + app.GetFilePath() + app.GetLogPath(), app.GetLogName());
		Record("java.io.IOException: first");
		Record("java.io.IOException: second");
		String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		// As . does not cross line breaks, the timestamp, arrow and quoted message share one line,
		// followed by CRLF, a run of dashes, a quote and CRLF.
		Matcher entry = Pattern.compile("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d=====>.*?\"java\\.io\\.IOException: (\\w+)\"\r\n-+\"\r\n").matcher(text);
		assertTrue(text, entry.find());
		assertEquals("first", entry.group(1));
		assertTrue(entry.group(), entry.group().contains("CollectInfoTest"));
		// find resumes after the first match, so the second message must come later in the file.
		assertTrue(text, entry.find());
		assertEquals("second", entry.group(1));
		// Nothing may follow the second entry.
		assertEquals(text.length(), entry.end());
	}
}
