/*
 * Plain serializable holder of a message and the four ints of a rectangle, read back through
 * getters. The setters store values without checks, so an unset message reads as null, unset ints
 * read as 0, and nothing rejects a negative width or height.
 */
package im.yixin.b.qiye.module.session.model;

import java.io.Serializable;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 图片查看页缩回时的目标位置：消息与其在列表中的矩形
 */
public class ExplorerImageBean implements Serializable {
    private IMMessage msg;
    private int left;
    private int top;
    private int width;
    private int height;

    public IMMessage getMsg() {
        return msg;
    }

    public void setMsg(IMMessage msg) {
        this.msg = msg;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
