/*
 * Holds one task from any of the three sources in a common shape. The type says which source it
 * came from, and at most one of the three source objects is set. Amounts and points are display
 * values already converted by the loader. compareTo orders tasks by points, highest first, which
 * is the order the loader sorts into.
 */
package com.daldarix.upsdk.tasks;

import com.daldarix.upsdk.entity.DianjoyObject;
import com.daldarix.upsdk.entity.DowTaskObject;
import com.daldarix.upsdk.rice.os.df.AppSummaryObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * <pre>
 * 说明：
 * 将3个sdk的任务对象加到统一的对象里
 */
public class ZhuanTaskObject implements Serializable,Comparable {
	public enum TASK_TYPE{
		YOUMI,//有米
		DIANJOY,//点乐
		DOW//多盟精品推荐
	}
	
	/**
	 * The parsers set only the field that matches type; non-executable DIANJOY tasks carry none of
	 * the three.
	 */
	private DianjoyObject dianjoyObject; //点乐
	private DowTaskObject dowObject;  //多盟
	private AppSummaryObject youmiObject; //有米
	
	private String name;
	private TASK_TYPE type;
	/**
	 * For YOUMI and DIANJOY, the raw value divided by 100; for DOW, the indexed step's number
	 * times the cached rate.
	 */
	private double amount;
	private String briefDesc;
	private String description;
	private String packName;
	/**
	 * Total of the base value and all step values, converted the same way as amount.
	 */
	private double points;
	private String size;
	private String setupTips;
	private String taskDesc;
	private String iconUrl;
	
	private String thumbnail;
	private ArrayList<ZhuanTaskExtend> extendList;
	
	public final void setName(String name){
		this.name = name;
	}
	public final String getName(){
		return name;
	}
	
	public final TASK_TYPE getType() {
		return type;
	}
	public final void setType(TASK_TYPE type) {
		this.type = type;
	}
	
	public final void setAmount(double amount){
		this.amount = amount;
	}
	public final double getAmount(){
		return amount;
	}
	
	public final void setBriefDesc(String briefDesc){
		this.briefDesc = briefDesc;
	}
	
	public final void setDescription(String description){
		this.description = description;
	}
	public final String getDescription(){
		return description;
	}
	
	public final void setPackName(String pack_name){	
		this.packName = pack_name;
	}
	public final String getPackName(){
		return packName;
	}
	
	public final void setPoints(double points){
		this.points = points;
	}
	public final double getPoints(){
		return points;
	}
	
	public final void setSize(String size){
		this.size = size;
	}
	public final String getSize(){
		return size;
	}
	
	public final void setSetupTips(String setupTips){
		this.setupTips = setupTips;
	}
	public final String getSetupTips(){
		return setupTips;
	}
	
	public final void setTaskDesc(String taskDesc){
		this.taskDesc = taskDesc;
	}
	public final String getTaskDesc(){
		return this.taskDesc;
	}
	
	public final void setThumbnail(String thumbnail){
		this.thumbnail = thumbnail;
	}
	
	public final void setIconUrl(String iconUrl){
		this.iconUrl = iconUrl;
	}
	public final String getIconUrl(){
		return iconUrl;
	}
	
	/**
	 * Stores the given list itself, so later changes to that list show through this task.
	 */
	public final void setExtends(ArrayList<ZhuanTaskExtend> extendList){
		this.extendList = extendList;
	}
	public final ArrayList<ZhuanTaskExtend> getExtends(){
		return extendList;
	}
	public final void setDianjoyObject(DianjoyObject dianjoyObject){
		this.dianjoyObject = dianjoyObject;
	}  
	public final DianjoyObject getDianjoyObject(){
		return dianjoyObject;
	}
	public final void setDowObject(DowTaskObject dowObject){
		this.dowObject = dowObject;
	}
	public final DowTaskObject getDowObject(){
		return dowObject;
	}
	public final void setYoumiObject(AppSummaryObject youmiObject){
		this.youmiObject = youmiObject;
	}
	public final AppSummaryObject getYoumiObject(){
		return youmiObject;
	}
	/**
	 * Higher points sort first: 3.0 against 1.5 returns -1, so Collections.sort places 3.0
	 * earlier. Equal points return 0, and because the sort is stable, ties keep their input order.
	 * A NaN on either side also yields 0. An argument that is not a ZhuanTaskObject throws
	 * ClassCastException.
	 */
	@Override
	public int compareTo(Object o) {
		int ret = 0;
    	ZhuanTaskObject task = (ZhuanTaskObject) o;
        if(this.points!= task.points) {
        	if(this.points< task.points) {
                return 1;
            }else if (this.points > task.points) {
                return -1;
            }
        }
        return ret;
	}
	
}
