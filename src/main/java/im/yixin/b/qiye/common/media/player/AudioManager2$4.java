package im.yixin.b.qiye.common.media.player;

public final class AudioManager2$4 implements Runnable {

    final AudioManager2 manager;

    public AudioManager2$4(AudioManager2 manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        // Ends polling once stop() has cleared the player or no listener remains.
        if (manager.listener == null || manager.player == null) {
            return;
        }

        // Completed, or stopped within 80 ms of the end (4950 of 5000 ms), means finished and
        // polling ends. Otherwise it is a pause and polling continues.
        boolean playing = true;
        if (manager.player.isPlaying()) {
            manager.listener.onPlaying(manager.player.getCurrentPosition(),
                    manager.player.getDuration());
        } else if (manager.completed
                || manager.player.getCurrentPosition() + 80 > manager.player.getDuration()) {
            playing = false;
            manager.listener.onComplete(manager.player.getDuration());
        } else {
            manager.listener.onPlayStop(manager.player.getCurrentPosition(),
                    manager.player.getDuration());
        }

        if (playing) {
            manager.handler.postDelayed(this, 80);
        }
    }
}
