package com.telmerex.lib.locker.object.json;

public class NewContainerBean implements java.io.Serializable {
}
