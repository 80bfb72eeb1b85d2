/*
 * Measures microphone loudness: start sets a flag, and recordLoop then blocks its calling thread
 * reading 16-bit mono samples at 8000 Hz, recomputing volume after every buffer until stop or
 * reset clears the flag. start has to come first, since the loop exits at once when the flag is
 * false. The latest value is read through getVolume.
 */
package com.brilezo.lock.object.music;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

public final class VolumeRecorder {

	private static int SAMPLE_RATE = 8000;
	private double volume;
	private short[] samples;
	private int bufferSize;
	private volatile boolean recording = false;

	private void computeVolume() {
		double sum = 0.0;
		try {
			if (samples.length != 0) {
				short[] arrayOfshort = this.samples;
				int i = arrayOfshort.length;
				int j = 0;
				while (j < i) {
					//归一化
					double du = arrayOfshort[j] / 32768.0;
					sum += du * du;
					j++;
				}
				volume = Math.log10(Math.sqrt(sum / samples.length))* 20.0   + 50.0;
			} else {
				volume = 0;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final synchronized void recordLoop() {
		try {
			volume = 0;
			bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			AudioRecord recorder = new AudioRecord(
					MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			try {
			recorder.startRecording();
			// Half the byte size, since each 16-bit sample takes two bytes.
			samples = new short[bufferSize / 2];
			while (recording) {
				recorder.read(samples, 0, bufferSize / 2);
				computeVolume();
			}
			recorder.stop();
			} finally {
				recorder.release();
			}
		} catch (Exception ex) {
			Log.w("FL.Core", "Failed to play unlock sound: ", ex);
		}
	}

	public final void reset() {
		recording = false;
		volume = 0;
	}

	public final void stop() {
		try {
			recording = false;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final double getVolume() {
		return volume;
	}

	public final boolean isRecording() {
		return recording;
	}

	public final void start() {
		recording = true;
	}

}
