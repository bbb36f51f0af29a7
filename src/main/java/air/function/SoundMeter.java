package air.function;

import android.media.MediaRecorder;
import android.util.Log;

/**
 * Records the microphone into an AMR file and reports the loudness while it records.
 */
public class SoundMeter {
	// Maximum amplitude 32767 divided by this gives about 0 to 12, the steps of the volume image
	private static final double AmplitudeStep = 2700.0;
	private MediaRecorder Recorder = null;

	// Starts recording into the file at Path
	public void start(String Path) {
		try {
			Recorder = new MediaRecorder();
			Recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			Recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			Recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			Recorder.setOutputFile(Path);
			Recorder.prepare();
			Recorder.start();
		} catch (Exception Err) {
			// No microphone or no file: nothing is recorded and getAmplitude stays 0.
			Log.d("Output", "SoundMeter.start=>" + Err.toString());
			Recorder.release();
			Recorder = null;
		}
	}

	public void stop() {
		if (Recorder != null) {
			try {
				Recorder.stop();
			} catch (RuntimeException Err) {
				// stop right after start, before any sound was taken, throws; the file is then
				// unusable, which the caller's too-short check covers.
				Log.d("Output", "SoundMeter.stop=>" + Err.toString());
			}
			Recorder.release();
			Recorder = null;
		}
	}

	// The loudness since the last call, about 0 to 12
	public double getAmplitude() {
		if (Recorder != null) {
			return Recorder.getMaxAmplitude() / AmplitudeStep;
		}
		return 0;
	}
}
