package im.yixin.b.qiye.module.teamsns.protocol.clipboarddetect.task;

public class UrlTask {
}
