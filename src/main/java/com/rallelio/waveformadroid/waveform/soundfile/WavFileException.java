/*
 * Checked exception that carries only a message string, with no cause attached.
 */
package com.rallelio.waveformadroid.waveform.soundfile;

public class WavFileException extends Exception {
	public WavFileException(String s) {
		super(s);
	}
}
