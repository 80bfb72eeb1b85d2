/*
 * Holds the int resultCode values the server returns: 200 means success and each five-digit
 * constant names one request error, so callers compare a response's code by value.
 */
package com.telmerex.diyshare.api.dtd;

/**
 * 服务器返回的resultCode
 *
 */
public class ResultCode {
    public static final int SUCCESS = 200; //成功
    
    public static final int PARAMETER_MISSING_OR_INVALID= 40001; //参数不存在或格式不对
    
    public static final int UPLOAD_FORBIDDEN = 40102; //上传禁止
    public static final int FORBIDDEN_SCENE = 40104; //无权限访问此scene
    public static final int SCENE_DOES_NOT_EXIST = 40103; //scene不存在
    public static final int USER_DOSE_NOT_OWN_SCENE = 40105; //用户未拥有此scene
}
