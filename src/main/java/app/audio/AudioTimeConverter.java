package app.audio;

/**
 * Seconds to audio frames of samplesPerFrame samples, rounded to the nearest frame.
 */
public class AudioTimeConverter {

    public static int secondsToFrames(double seconds, int sampleRate, int samplesPerFrame) {
        return (int) (seconds * sampleRate / samplesPerFrame + 0.5);
    }
}
