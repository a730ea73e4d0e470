package im.yixin.b.qiye.module.teamsns.protocol.clipboarddetect;

public class ClipBoardDetectManager {
}
