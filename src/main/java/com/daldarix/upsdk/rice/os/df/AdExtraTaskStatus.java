package com.daldarix.upsdk.rice.os.df;

/**
 * 一条广告任务的状态类。
 */
public class AdExtraTaskStatus {
}
