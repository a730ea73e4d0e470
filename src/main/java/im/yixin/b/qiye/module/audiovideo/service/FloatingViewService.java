package im.yixin.b.qiye.module.audiovideo.service;

public class FloatingViewService {
}
