/*
 * Serializable request body that carries one course schedule code, stored by its setter and
 * returned unchanged by its getter.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

/**
 * 在线学习签到
 */
public class ElearningSignReqInfo implements Serializable {

    private String courseScheduleCode;

    public String getCourseScheduleCode() {
        return courseScheduleCode;
    }

    public void setCourseScheduleCode(String courseScheduleCode) {
        this.courseScheduleCode = courseScheduleCode;
    }
}
