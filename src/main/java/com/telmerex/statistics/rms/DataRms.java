package com.telmerex.statistics.rms;

import android.content.Context;

import com.telmerex.statistics.Log;
import com.telmerex.statistics.TelmerexAgent;

/**
 * Keeps statistics strings in numbered records of one RMS store. Ids 100-109 are the live records,
 * ids 200-209 are their backups, written while TelmerexAgent reports an SQL save in progress, and
 * ids 300-301 hold int times.
 */
public class DataRms {
    
    /**
     * Each live id plus 100 gives its backup id, so 103 pairs with 203. Keep that pairing when
     * adding a record kind.
     */
    private static final int     RMS_DATA_IMMEDIATE0 = 100;
    private static final int     RMS_DATA_IMMEDIATE1 = 101;
    private static final int     RMS_DATA_IMMEDIATE2 = 102;
    private static final int     RMS_DATA_EVENT3 = 103;
    private static final int     RMS_DATA_EVENT4 = 104;
    private static final int     RMS_DATA_EVENT5 = 105;
    private static final int     RMS_DATA_EVENT6 = 106;
    private static final int     RMS_DATA_EVENT9 = 109;
    
    private static final int     RMS_DATA_IMMEDIATE0_BAK = 200;
    private static final int     RMS_DATA_IMMEDIATE1_BAK = 201;
    private static final int     RMS_DATA_IMMEDIATE2_BAK = 202;
    private static final int     RMS_DATA_EVENT3_BAK = 203;
    private static final int     RMS_DATA_EVENT4_BAK = 204;
    private static final int     RMS_DATA_EVENT5_BAK = 205;
    private static final int     RMS_DATA_EVENT6_BAK = 206;
    private static final int     RMS_DATA_EVENT9_BAK = 209;
    
    private static final int     RMS_DATA_TIMETASK_TIME = 300;
    private static final int     RMS_DATA_REQUEST_RULE = 301;
    
    /**
     * Entries in a record are joined by this mark with the newest first, and every entry, the
     * oldest included, ends with it. Adding "a" to an empty record gives "a<>", and adding "b"
     * after that gives "b<>a<>".
     */
    public static final String SPLIT_MARK = "<>";
    
    private static final String  RMS_DATA_NAME = "telmerexAgent@v2";
    private RMS                  mRms;

    public DataRms(Context context) {
        // All records of this class live in the one store named here.
        this.mRms = new RMS(context, "telmerexAgent@v2");
    }
    
    /**
    *
    * Add event data3 msg(included paramters which the called need) in front of rms record 103,
    * or of record 203 while the data is being saved to SQL.
    *
    * @param data
    *          the msg included paramters which the called need
    */
   public void addEventData3(String data) {
       // The flag is read once per call. While it is set the live record is left as it is, and the
       // entry goes to the backup record instead.
       if(!TelmerexAgent.getInstance().ismSaveSQL()){
           // The new entry is put before the whole current record and the record is rewritten in
           // full, so each add costs time in proportion to the record size.
           mRms.addRecord(RMS_DATA_EVENT3, data + SPLIT_MARK + getEventData3());
           // The size is read after the write, so it includes the entry just added. getBytes()
           // uses the platform default charset, so a non-ASCII character can count as more than
           // one byte. The save starts once the record is above 30000 bytes, not at exactly 30000.
           if(getEventData3().getBytes().length>30000){
        	   TelmerexAgent.getInstance().saveSQLDataByRMS();
           }
       }
       else{
           // The backup record grows the same way, newest first, and has no size check here.
           mRms.addRecord(RMS_DATA_EVENT3_BAK, data + SPLIT_MARK + getEventData3_Bak());
       }
   }
    
    /**
    *
    * Store event data3 msg(included paramters which the called need) followed by rms record 103 into rms record 203.
    *
    * @param data
    *          the msg included paramters which the called need
    */
   public void addEventData3_Bak(String data) {
       // Does nothing while the SQL save flag is set.
       if(!TelmerexAgent.getInstance().ismSaveSQL()){
           // Replaces the backup record with the new entry followed by the current live record, so
           // whatever the backup held before is dropped.
           mRms.addRecord(RMS_DATA_EVENT3_BAK, data + SPLIT_MARK + getEventData3());
           // The size check looks at the live record, which this method leaves unchanged.
           if(getEventData3().getBytes().length>30000){
        	   TelmerexAgent.getInstance().saveSQLDataByRMS();
           }
       }
   }
    
    /**
     *
     * Add Event data4 msg(included paramters which the called need) in front of rms record 104,
     * or of record 204 while the data is being saved to SQL.
     *
     * @param data
     *          the msg included paramters which the called need
     */
    public void addEventData4(String data) {
        // Same steps as addEventData3, with live record 104 and backup 204.
        if(!TelmerexAgent.getInstance().ismSaveSQL()){
            mRms.addRecord(RMS_DATA_EVENT4, data + SPLIT_MARK + getEventData4());
            if(getEventData4().getBytes().length>30000){
                TelmerexAgent.getInstance().saveSQLDataByRMS();
            }
        }
        else{
            mRms.addRecord(RMS_DATA_EVENT4_BAK, data + SPLIT_MARK + getEventData4_Bak());
        }
    }
    
    /**
     *
     * Store Event data4 msg(included paramters which the called need) followed by rms record 104 into rms record 204.
     *
     * @param data
     *          the msg included paramters which the called need
     */
    public void addEventData4_Bak(String data) {
        // Same steps as addEventData3_Bak: record 204 becomes the entry plus the content of 104.
        if(!TelmerexAgent.getInstance().ismSaveSQL()){
            mRms.addRecord(RMS_DATA_EVENT4_BAK, data + SPLIT_MARK + getEventData4());
            if(getEventData4().getBytes().length>30000){
                TelmerexAgent.getInstance().saveSQLDataByRMS();
            }
        }
    }
    
    /**
    *
    * Add Event data5 msg(included paramters which the called need) in front of rms record 105,
    * or of record 205 while the data is being saved to SQL.
    *
    * @param data
    *          the msg included paramters which the called need
    */
   public void addEventData5(String data) {
       // Same steps as addEventData3, with live record 105 and backup 205.
       if(!TelmerexAgent.getInstance().ismSaveSQL()){
           mRms.addRecord(RMS_DATA_EVENT5, data + SPLIT_MARK + getEventData5());
           if(getEventData5().getBytes().length>30000){
               TelmerexAgent.getInstance().saveSQLDataByRMS();
           }
       }
       else{
           mRms.addRecord(RMS_DATA_EVENT5_BAK, data + SPLIT_MARK + getEventData5_Bak());
       }
   }
   
   /**
    *
    * Store Event data5 msg(included paramters which the called need) followed by rms record 105 into rms record 205.
    *
    * @param data
    *          the msg included paramters which the called need
    */
   public void addEventData5_Bak(String data) {
       // Same steps as addEventData3_Bak: record 205 becomes the entry plus the content of 105.
       if(!TelmerexAgent.getInstance().ismSaveSQL()){
           mRms.addRecord(RMS_DATA_EVENT5_BAK, data + SPLIT_MARK + getEventData5());
           if(getEventData5().getBytes().length>30000){
               TelmerexAgent.getInstance().saveSQLDataByRMS();
           }
       }
   }
    
    /**
     *
     * Add Event data6 msg(included paramters which the called need) in front of rms record 106,
     * or of record 206 while the data is being saved to SQL.
     *
     * @param data
     *          the msg included paramters which the called need
     */
    public void addEventData6(String data) {
        // Same steps as addEventData3, with live record 106 and backup 206.
        if(!TelmerexAgent.getInstance().ismSaveSQL()){
            mRms.addRecord(RMS_DATA_EVENT6, data + SPLIT_MARK + getEventData6());
            if(getEventData6().getBytes().length>30000){
                TelmerexAgent.getInstance().saveSQLDataByRMS();
            }
        }
        else{
            mRms.addRecord(RMS_DATA_EVENT6_BAK, data + SPLIT_MARK + getEventData6_Bak());
        }
    }
    
    /**
     *
     * Store Event data6 msg(included paramters which the called need) followed by rms record 106 into rms record 206.
     *
     * @param data
     *          the msg included paramters which the called need
     */
    public void addEventData6_Bak(String data) {
        // Same steps as addEventData3_Bak: record 206 becomes the entry plus the content of 106.
        if(!TelmerexAgent.getInstance().ismSaveSQL()){
            mRms.addRecord(RMS_DATA_EVENT6_BAK, data + SPLIT_MARK + getEventData6());
            if(getEventData6().getBytes().length>30000){
                TelmerexAgent.getInstance().saveSQLDataByRMS();
            }
        }
    }
    
    /**
     *
     * Add Event data9 msg(included paramters which the called need) in front of rms record 109,
     * or of record 209 while the data is being saved to SQL.
     *
     * @param data
     *          the msg included paramters which the called need
     */
    public void addEventData9(String data) {
        // Of all the add methods, only this one logs its entry, and only when Log.sLOG is on.
        if(Log.sLOG){
            Log.d("TelmerexAgent", "addEventData9:"+data);
        }
        // Same steps as addEventData3, with live record 109 and backup 209.
        if(!TelmerexAgent.getInstance().ismSaveSQL()){
            mRms.addRecord(RMS_DATA_EVENT9, data + SPLIT_MARK + getEventData9());
            if(getEventData9().getBytes().length>30000){
                TelmerexAgent.getInstance().saveSQLDataByRMS();
            }
        }
        else{
            mRms.addRecord(RMS_DATA_EVENT9_BAK, data + SPLIT_MARK + getEventData9_Bak());
        }
    }
    
    /**
     *
     * Store Event data9 msg(included paramters which the called need) followed by rms record 109 into rms record 209.
     *
     * @param data
     *          the msg included paramters which the called need
     */
    public void addEventData9_Bak(String data) {
        // Same steps as addEventData3_Bak: record 209 becomes the entry plus the content of 109.
        if(!TelmerexAgent.getInstance().ismSaveSQL()){
            mRms.addRecord(RMS_DATA_EVENT9_BAK, data + SPLIT_MARK + getEventData9());
            if(getEventData9().getBytes().length>30000){
                TelmerexAgent.getInstance().saveSQLDataByRMS();
            }
        }
    }
    
    /**
     *
     * Add Immediate data 0 msg(included paramters which the called need) in front of rms record 100,
     * or of record 200 while the data is being saved to SQL.
     *
     * @param data
     *          the msg included paramters which the called need
     */
    public void addImmediateData0(String data) {
        // Same steps as addEventData3, with live record 100 and backup 200.
        if(!TelmerexAgent.getInstance().ismSaveSQL()){
            mRms.addRecord(RMS_DATA_IMMEDIATE0, data + SPLIT_MARK + getImmediateData0());
            // This if has no braces, so only the single save call below it is conditional.
            if(getImmediateData0().getBytes().length>30000)
            	TelmerexAgent.getInstance().saveSQLDataByRMS();
        }
        else{
            mRms.addRecord(RMS_DATA_IMMEDIATE0_BAK, data + SPLIT_MARK + getImmediateData0_Bak());
        }
    }
    
    /**
     *
     * Store Immediate data 0 msg(included paramters which the called need) followed by rms record 100 into rms record 200.
     *
     * @param data
     *          the msg included paramters which the called need
     */
    public void addImmediateData0_Bak(String data) {
        // Same steps as addEventData3_Bak: record 200 becomes the entry plus the content of 100.
        if(!TelmerexAgent.getInstance().ismSaveSQL()){
            mRms.addRecord(RMS_DATA_IMMEDIATE0_BAK, data + SPLIT_MARK + getImmediateData0());
            if(getImmediateData0().getBytes().length>30000){
            	TelmerexAgent.getInstance().saveSQLDataByRMS();
            }
        }
    }
    
    /**
     *
     * Add Immediate data 1 msg(included paramters which the called need) in front of rms record 101,
     * or of record 201 while the data is being saved to SQL.
     *
     * @param data
     *          the msg included paramters which the called need
     */
    public void addImmediateData1(String data) {
        // Same steps as addEventData3, with live record 101 and backup 201.
        if(!TelmerexAgent.getInstance().ismSaveSQL()){
            mRms.addRecord(RMS_DATA_IMMEDIATE1, data + SPLIT_MARK + getImmediateData1());
            if(getImmediateData1().getBytes().length>30000){
            	TelmerexAgent.getInstance().saveSQLDataByRMS();
            }
        }
        else{
            mRms.addRecord(RMS_DATA_IMMEDIATE1_BAK, data + SPLIT_MARK + getImmediateData1_Bak());
        }
    }
    
    /**
     *
     * Store Immediate data 1 msg(included paramters which the called need) followed by rms record 101 into rms record 201.
     *
     * @param data
     *          the msg included paramters which the called need
     */
    public void addImmediateData1_Bak(String data) {
        // Same steps as addEventData3_Bak: record 201 becomes the entry plus the content of 101.
        if(!TelmerexAgent.getInstance().ismSaveSQL()){
            mRms.addRecord(RMS_DATA_IMMEDIATE1_BAK, data + SPLIT_MARK + getImmediateData1());
            if(getImmediateData1().getBytes().length>30000){
                TelmerexAgent.getInstance().saveSQLDataByRMS();
            }
        }
    }
    
    /**
     *
     * Add Immediate data 2 msg(included paramters which the called need) in front of rms record 102,
     * or of record 202 while the data is being saved to SQL.
     *
     * @param data
     *          the msg included paramters which the called need
     */
    public void addImmediateData2(String data) {
        // Same steps as addEventData3, with live record 102 and backup 202.
        if(!TelmerexAgent.getInstance().ismSaveSQL()){
            mRms.addRecord(RMS_DATA_IMMEDIATE2, data + SPLIT_MARK + getImmediateData2());
            if(getImmediateData2().getBytes().length>30000){
            	TelmerexAgent.getInstance().saveSQLDataByRMS();
            }
        }
        else{
            mRms.addRecord(RMS_DATA_IMMEDIATE2_BAK, data + SPLIT_MARK + getImmediateData2_Bak());
        }
    }
    
    /**
     *
     * Store Immediate data 2 msg(included paramters which the called need) followed by rms record 102 into rms record 202.
     *
     * @param data
     *          the msg included paramters which the called need
     */
    public void addImmediateData2_Bak(String data) {
        // Same steps as addEventData3_Bak: record 202 becomes the entry plus the content of 102.
        if(!TelmerexAgent.getInstance().ismSaveSQL()){
            mRms.addRecord(RMS_DATA_IMMEDIATE2_BAK, data + SPLIT_MARK + getImmediateData2());
            if(getImmediateData2().getBytes().length>30000){
                TelmerexAgent.getInstance().saveSQLDataByRMS();
            }
        }
    }

    /**
     *
     * clear rms (record id is 103) record.
     */
    public void clearEventData3() {
        // Clearing writes an empty string rather than removing the record, so a cleared record and
        // a record never written both read back as "". The other clear methods work the same way.
        mRms.addRecord(RMS_DATA_EVENT3, "");
    }
    
    /**
     *
     * clear rms (record id is 203) record.
     */
    public void clearEventData3_Bak() {
        mRms.addRecord(RMS_DATA_EVENT3_BAK, "");
    }

    /**
    *
    * clear rms (record id is 104) record.
    */
   public void clearEventData4() {
       mRms.addRecord(RMS_DATA_EVENT4, "");
   }
   
   /**
    *
    * clear rms (record id is 204) record.
    */
   public void clearEventData4_Bak() {
       mRms.addRecord(RMS_DATA_EVENT4_BAK, "");
   }

   /**
   *
   * clear rms (record id is 105) record.
   */
   public void clearEventData5() {
       mRms.addRecord(RMS_DATA_EVENT5, "");
   }
   
   /**
   *
   * clear rms (record id is 205) record.
   */
   public void clearEventData5_Bak() {
       mRms.addRecord(RMS_DATA_EVENT5_BAK, "");
   }

   /**
   *
   * clear rms (record id is 106) record.
   */
   public void clearEventData6() {
       mRms.addRecord(RMS_DATA_EVENT6, "");
   }
   
   /**
   *
   * clear rms (record id is 206) record.
   */
   public void clearEventData6_Bak() {
       mRms.addRecord(RMS_DATA_EVENT6_BAK, "");
   }

   /**
   *
   * clear rms (record id is 109) record.
   */
   public void clearEventData9() {
       mRms.addRecord(RMS_DATA_EVENT9, "");
   }
   
   /**
   *
   * clear rms (record id is 209) record.
   */
   public void clearEventData9_Bak() {
       mRms.addRecord(RMS_DATA_EVENT9_BAK, "");
   }

   /**
   *
   * clear rms (record id is 100) record.
   */
   public void clearImmediateData0() {
       mRms.addRecord(RMS_DATA_IMMEDIATE0, "");
   }
   
   /**
   *
   * clear rms (record id is 200) record.
   */
   public void clearImmediateData0_Bak() {
       mRms.addRecord(RMS_DATA_IMMEDIATE0_BAK, "");
   }

   /**
   *
   * clear rms (record id is 101) record.
   */
   public void clearImmediateData1() {
       mRms.addRecord(RMS_DATA_IMMEDIATE1, "");
   }

   /**
   *
   * clear rms (record id is 201) record.
   */
   public void clearImmediateData1_Bak() {
       mRms.addRecord(RMS_DATA_IMMEDIATE1_BAK, "");
   }
   
   /**
   *
   * clear rms (record id is 102) record.
   */
   public void clearImmediateData2() {
       mRms.addRecord(RMS_DATA_IMMEDIATE2, "");
   }
   
   /**
   *
   * clear rms (record id is 202) record.
   */
   public void clearImmediateData2_Bak() {
       mRms.addRecord(RMS_DATA_IMMEDIATE2_BAK, "");
   }

    /**
     *
     * get string from rms (record id is 103).
     *
     * @return
     *          string from rms
     */
    public String getEventData3() {
        // Returns "" when the record holds nothing. The add methods rely on this, so the first
        // entry of an empty record becomes just the data plus the mark.
        return mRms.getStringofRMS(RMS_DATA_EVENT3, "");
    }
    
    /**
     *
     * get string from rms (record id is 203).
     *
     * @return
     *          string from rms
     */
    public String getEventData3_Bak() {
        return mRms.getStringofRMS(RMS_DATA_EVENT3_BAK, "");
    }

    /**
     *
     * get string from rms (record id is 104).
     *
     * @return
     *          string from rms
     */
    public String getEventData4() {
        return mRms.getStringofRMS(RMS_DATA_EVENT4, "");
    }
    
    /**
     *
     * get string from rms (record id is 204).
     *
     * @return
     *          string from rms
     */
    public String getEventData4_Bak() {
        return mRms.getStringofRMS(RMS_DATA_EVENT4_BAK, "");
    }

    /**
     *
     * get string from rms (record id is 105).
     *
     * @return
     *          string from rms
     */
    public String getEventData5() {
        return mRms.getStringofRMS(RMS_DATA_EVENT5, "");
    }
    
    /**
     *
     * get string from rms (record id is 205).
     *
     * @return
     *          string from rms
     */
    public String getEventData5_Bak() {
        return mRms.getStringofRMS(RMS_DATA_EVENT5_BAK, "");
    }

    /**
     *
     * get string from rms (record id is 106).
     *
     * @return
     *          string from rms
     */
    public String getEventData6() {
        return mRms.getStringofRMS(RMS_DATA_EVENT6, "");
    }
    
    /**
     *
     * get string from rms (record id is 206).
     *
     * @return
     *          string from rms
     */
    public String getEventData6_Bak() {
        return mRms.getStringofRMS(RMS_DATA_EVENT6_BAK, "");
    }

    /**
     *
     * get string from rms (record id is 109).
     *
     * @return
     *          string from rms
     */
    public String getEventData9() {
        return mRms.getStringofRMS(RMS_DATA_EVENT9, "");
    }
    
    /**
     *
     * get string from rms (record id is 209).
     *
     * @return
     *          string from rms
     */
    public String getEventData9_Bak() {
        return mRms.getStringofRMS(RMS_DATA_EVENT9_BAK, "");
    }

    /**
     *
     * get string from rms (record id is 100).
     *
     * @return
     *          string from rms
     */
    public String getImmediateData0() {
        return mRms.getStringofRMS(RMS_DATA_IMMEDIATE0, "");
    }
    
    /**
     *
     * get string from rms (record id is 200).
     *
     * @return
     *          string from rms
     */
    public String getImmediateData0_Bak() {
        return mRms.getStringofRMS(RMS_DATA_IMMEDIATE0_BAK, "");
    }

    /**
     *
     * get string from rms (record id is 101).
     *
     * @return
     *          string from rms
     */
    public String getImmediateData1() {
        return mRms.getStringofRMS(RMS_DATA_IMMEDIATE1, "");
    }
    
    /**
     *
     * get string from rms (record id is 201).
     *
     * @return
     *          string from rms
     */
    public String getImmediateData1_Bak() {
        return mRms.getStringofRMS(RMS_DATA_IMMEDIATE1_BAK, "");
    }

    /**
     *
     * get string from rms (record id is 102).
     *
     * @return
     *          string from rms
     */
    public String getImmediateData2() {
        return mRms.getStringofRMS(RMS_DATA_IMMEDIATE2, "");
    }
    
    /**
     *
     * get string from rms (record id is 202).
     *
     * @return
     *          string from rms
     */
    public String getImmediateData2_Bak() {
        return mRms.getStringofRMS(RMS_DATA_IMMEDIATE2_BAK, "");
    }

    /**
     *
     * Get int from rms (record id is 301).
     *
     * @return
     *          Int from rms.
     */
    public int getLastRuleTime() {
        // Returns 0 when no time has been stored yet, so a caller cannot tell an unset time from a
        // stored 0.
        int i = mRms.getIntofRMS(RMS_DATA_REQUEST_RULE, 0);
        return i;
    }
    
    /**
     *
     * Get int from rms (record id is 300).
     *
     * @return
     *          Int from rms.
     */
    public int getLastTaskTime() {
        // Returns 0 when no time has been stored yet, so a caller cannot tell an unset time from a
        // stored 0.
        int i = mRms.getIntofRMS(RMS_DATA_TIMETASK_TIME, 0);
        return i;
    }
    
    /**
     *
     * Call closeRMS and release the rms.
     */
    public void onDestroy() {
        // After this the field is null, so any later call on this instance throws
        // NullPointerException. A second onDestroy does nothing.
        if (this.mRms != null) {
            this.mRms.closeRMS();
        }
        this.mRms = null;
    }

    /**
     *
     * Put request rule time to rms (record id is 301).
     *
     * @param time
     *          request rule time
     */
    public void setLastRuleTime(int time) {
        // Overwrites the previous value of record 301.
        mRms.addRecord(RMS_DATA_REQUEST_RULE, time);
    }
    
    /**
     *
     * Put time task time to rms (record id is 300).
     *
     * @param time
     *          time task time
     */
    public void setLastTaskTime(int time) {
        // Overwrites the previous value of record 300.
        mRms.addRecord(RMS_DATA_TIMETASK_TIME, time);
    }
}
