package com.welbenex.ecs.exec;

import java.io.File;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

/**
 * Plays sound files (WIN$PLAYSOUND) through javax.sound.sampled.
 */
public class MediaAudio {

	/** The flag of WIN$PLAYSOUND that returns at once while the sound plays on. */
	public static final int SND_ASYNC = 1;

	/**
	 * Plays the sound file (WAV, AIFF or AU); unless the flags hold SND_ASYNC, waits until it has
	 * played. False when there is no name, no such file or no audio device to play it on.
	 */
	public static boolean playSound(String soundName, int flags) {
		if (soundName == null || !new File(soundName).isFile()) {
			return false;
		}
		try {
			AudioInputStream stream = AudioSystem.getAudioInputStream(new File(soundName));
			Clip clip = AudioSystem.getClip();
			clip.open(stream);
			clip.start();
			if ((flags & SND_ASYNC) == 0) {
				Thread.sleep(clip.getMicrosecondLength() / 1000);
				clip.close();
			}
			return true;
		} catch (Exception | LinkageError e) {
			LogSetup.LOGGER.fine("playSound " + soundName + ": " + e);
			return false;
		}
	}
}
