package im.yixin.b.qiye.module.audiovideo.controller;

public class CallSession {
}
