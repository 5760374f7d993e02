/*
 * Holds the integer error codes for the modeler exceptions, each built as the private base 3101000
 * plus a small offset, so every code falls in the 3101018 to 3101022 range.
 */
package com.dornemex.bos.qing.data.exception.modeler;

public class ErrorCode {

    private static final int PREFIX = 3101000;

    // 数据准备预览错误
    public static final int DPP_PREVIEW_EXCEPTION  = PREFIX + 18;
    public static final int DPP_NO_PERMISSION_EXCEPTION = PREFIX + 19;
    public static final int DPP_OWNER_NO_PERMISSION_EXCEPTION = PREFIX + 20;
    public static final int DPP_OWNER_NO_LICENSE_EXCEPTION = PREFIX + 21;

    // 数据准备查询模型 请检查模型文件是否存在
    public static final int DPP_NO_FIND_MODEL_EXCEPTION = PREFIX + 22;
}
