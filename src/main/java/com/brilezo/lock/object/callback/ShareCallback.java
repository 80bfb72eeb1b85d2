package com.brilezo.lock.object.callback;

/**
 * Calls can carry the code of any upload, so an implementer has to compare code to know whether
 * the event is its own.
 */
public interface ShareCallback {

    /**
     * 上传进度
     * 
     * @param code 上传的CODE
     * @param progress 上传进度百分比
     */
    void onUploadProgress(String code, int progress);

    /**
     * 上传出错回调
     * 
     * @param errorInfo 上传错误提示
     */
    void onUploadError(String code, String progress, String errorInfo);

    /**
     * 上传完成回调
     * 
     * @param code 上传的CODE
     */
    void onUploadFinish(String code, String uploadUserId, String username, String username2,
            String resourceCode, String shareCode, String shareHtml, String oldUploadCode);

}
