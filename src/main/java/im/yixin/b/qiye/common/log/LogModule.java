/*
 * Fixed set of log tag strings; each constant carries the tag that LogUtil passes on.
 */
package im.yixin.b.qiye.common.log;

public enum LogModule {
    APP("yxw_app"),
    BASE("yxw_base"),
    WHY_I("why_i"),
    NIM("yxw_nim"),
    UI("yxw_ui"),
    DA("yxw_da");
    
    public String tag;
    
    private LogModule(String tag) {
        this.tag = tag;
    }
}
