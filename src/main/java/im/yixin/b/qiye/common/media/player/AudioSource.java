/*
 * Playable audio item: file path, duration and a sameness check.
 */
package im.yixin.b.qiye.common.media.player;

/**
 * Audio Source
 */

public interface AudioSource {

    boolean isSameSource(AudioSource source);

    String getPath();

    long getDuration();
}
