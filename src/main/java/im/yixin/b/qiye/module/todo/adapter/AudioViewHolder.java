package im.yixin.b.qiye.module.todo.adapter;

import im.yixin.b.qiye.module.todo.data.Task;

/**
 * A voice to-do row: shows the note's length instead of a text.
 */
public class AudioViewHolder extends TextViewHolder {

    @Override
    protected CharSequence getContentText(Task task) {
        long seconds = (task.getVoiceTime() + 999) / 1000;
        return "[语音] " + seconds + "\"";
    }
}
