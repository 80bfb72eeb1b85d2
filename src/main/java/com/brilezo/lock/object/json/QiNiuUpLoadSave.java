package com.brilezo.lock.object.json;

/**
 * State of one DIY plan upload (xml, thumbnail, then zip), saved as JSON in the ".qntmp" file so
 * that an interrupted upload can resume: the upload state, sizes, bytes sent, the keys the
 * server gave back and the running task id (-1 when none).
 */
public class QiNiuUpLoadSave {

	public byte tempUpLoad;
	public String newCode;
	public long uploadTime;
	public long total;
	public long saveLen;
	public long xmlTotal;
	public long thumbTotal;
	public long zipTotal;
	public String xmlKey;
	public String thumbKey;
	public String zipKey;
	public int taskId = -1;
	public com.b.d.a putExtra;
}
