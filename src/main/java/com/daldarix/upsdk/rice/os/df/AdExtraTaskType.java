package com.daldarix.upsdk.rice.os.df;

/**
 * 任务类型类。
 */
@Deprecated
public class AdExtraTaskType {
}
