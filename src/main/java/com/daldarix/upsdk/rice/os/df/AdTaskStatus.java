package com.daldarix.upsdk.rice.os.df;

/**
 * 已经完成的任务状态类。
 */
public class AdTaskStatus {
}
