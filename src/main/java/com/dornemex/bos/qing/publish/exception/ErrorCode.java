/*
 * Integer error codes for publish failures. The class is package-private, so only code in this
 * exception package can read these constants directly.
 */
package com.dornemex.bos.qing.publish.exception;

class ErrorCode {
    /**
     * Every code below is PREFIX plus an offset from 1001 to 1016, each offset used once. For
     * example, PUBLISH_NOT_FOUND = 2300000 + 1001 = 2301001.
     */
    private static final int PREFIX = 2300000;

    /**
     * PUBLISH is a literal rather than derived from PREFIX. It sits at 2399000, well above the
     * 2301001 to 2301016 range of the derived codes.
     */
    public static final int PUBLISH = 2399000;
    //该条发布记录不存在
    public static final int PUBLISH_NOT_FOUND = PREFIX + 1001;
    //该条发布的名称已经被占用
    public static final int PUBLISH_NAME_DUPLICATE = PREFIX + 1002;
    //当前的CountModel和BusinessPeriod不适合现在的发布状态
    public static final int PUBLISH_SCHEDULEMODEL = PREFIX + 1003;
    //不正确的发布对象，如果试图获取的对象和封装的对象不一致，就是这个错误
    public static final int MISMATCH_SOURCETYPE = PREFIX + 1004;
    //没有发布的权限
    public static final int PUBLISH_NO_PERMISSION = PREFIX + 1005;
    //发布目录父目录的权限object不存在，抛出的异常
    public static final int PUBLISH_SOURCE_PUBLISH_NOT_EXIST = PREFIX + 1006;
    //发布目录下的主题对象不存在
    public static final int PUBLISH_SOURCE_SUBJECT_NOT_EXIST = PREFIX + 1007;
    //发布目录下的仪表板对象不存在
    public static final int PUBLISH_SOURCE_DASHBOARD_NOT_EXIST = PREFIX + 1008;
    //当前目录下已经有同名的发布记录，但是比和操作的记录的和发布相同，不能进行发布
    public static final int PUBLISH_NAME_DUPLICATE_NOT_SAME_SOURCE = PREFIX + 1009;
    //附件的大小和个数超出限制
    public static final int FILE_LIMIT_EXCEPTION = PREFIX + 1010;
    
    //发布外部报表级联父目录的权限object不存在，抛出的异常
    public static final int PUBLISH_SOURCE_EXTREPORT_NOT_EXIST = PREFIX + 1011;
    
    //发布外部报表查看权限，级联权限选项不在用户预设权限内, 抛出的异常
    public static final int PUBLISH_EXTREPORT_NOT_PRESET_PERM = PREFIX + 1012;
    //发布根据发布权限查询发布数据，需要使用权限对象map未找到抛出的异常
    public static final int REF_MAP_NOT_FOUND_EXCEPTION = PREFIX + 1013;
    // 目录本身和移动目录中级联数量超出限制
    public static final int CASCADE_MAX_LIMIT = PREFIX + 1014;
    /** 动态消息保存异常 */
    public static final int SAVE_MESSAGE_ERROR = PREFIX + 1015;
    //没有运维权限
    public static final int PUBLISH_NO_OPERA_AUTH = PREFIX + 1016;
}
