/*
 * Holds a field's humidity level, spray counts, per-farm statuses and update time, built from
 * three numeric strings. The constructor parses each string with Double.valueOf, truncates it to
 * int, then stamps updatedAt with the current clock; farmStatus stays null until set.
 */
package jp.gardanex.dakar.dto.user;

import java.util.Date;

public class fieldStatus {
    private fieldStatusData fieldStatus=new fieldStatusData();
    /**
     * The third argument becomes sprayedCount and is assigned first. Parsing through Double
     * accepts decimals: "3.7" becomes 3, "-2.5" becomes -2, and "1e10" becomes Integer.MAX_VALUE.
     * A null argument throws NullPointerException, and non-numeric text throws
     * NumberFormatException, so no object is built.
     */
    public fieldStatus(String restSprayCount,String defaultHumidityLevel, String defaultSprayedCount){
        fieldStatus.setSprayedCount(Double.valueOf(defaultSprayedCount).intValue());
        fieldStatus.setRestSprayCount(Double.valueOf(restSprayCount).intValue());
        fieldStatus.setHumidityLevel(Double.valueOf(defaultHumidityLevel).intValue());
        Date date = new Date();
        fieldStatus.setUpdatedAt(date.getTime());
    }

    public fieldStatusData getFieldStatus() {
        return fieldStatus;
    }

    public void setFieldStatus(fieldStatusData fieldStatus1){
        this.fieldStatus=fieldStatus1;
    }

    public class fieldStatusData{
        private int humidityLevel;
        private int sprayedCount;
        private int restSprayCount;
        /**
         * Null until setFarmStatus is called, and the setter stores the given array reference as
         * is.
         */
        private FarmStatus[] farmStatus;
        private long updatedAt;

        public int getHumidityLevel() {
            return humidityLevel;
        }

        public void setHumidityLevel(int humidityLevel){
            this.humidityLevel=humidityLevel;
        }

        public int getSprayedCount() {
            return sprayedCount;
        }

        public void setSprayedCount(int sprayedCount) {
            this.sprayedCount = sprayedCount;
        }

        public int getRestSprayCount() {
            return restSprayCount;
        }

        public void setRestSprayCount(int restSprayCount) {
            this.restSprayCount = restSprayCount;
        }

        public FarmStatus[] getFarmStatus() {
            return farmStatus;
        }

        public void setFarmStatus(FarmStatus[] farmStatus){
            this.farmStatus= farmStatus;
        }

        public long getUpdatedAt() {
            return updatedAt;
        }

        public void setUpdatedAt(long updatedAt) {
            this.updatedAt = updatedAt;
        }
    }
}
