/*
 * Groups local push notification data in three levels: LocalPush owns one LocalPushDetail, which
 * owns five LocalPushDetailData records, one per named slot. Field initializers create every level
 * eagerly. A caller can walk from getLocalPushDetailMaster() down to any record's getters on a
 * freshly built object without null checks. Each record carries a pattern, ticker, titile and text
 * strings, an offset in addMilliSec and two timestamps.
 */
package jp.gardanex.dakar.dto.master;

public class LocalPush {

    /**
     * Created together with the outer object; as a non-static inner class instance it is bound to
     * this LocalPush.
     */
    LocalPushDetail localPushDetailMaster = new LocalPushDetail();

    public LocalPushDetail getLocalPushDetailMaster(){

        return localPushDetailMaster;
    }

    public void setLocalPushDetailMaster(LocalPushDetail localPushDetailMaster) {

    }

    /**
     * Non-static inner class, so each record holds a reference to an enclosing LocalPush and can
     * only be created through one.
     */
    public class LocalPushDetailData {

        private int pattern;

        private String ticker;

        private String titile;

        private String text;

        /**
         * A boxed Long, unlike the other numbers, so it stays null until set; unboxing it into a
         * long while null throws NullPointerException.
         */
        private Long addMilliSec;

        /**
         * Primitive timestamps default to 0 when never set.
         */
        private long createdAt;

        private long updatedAt;

        public int getPattern() {
            return pattern;
        }

        public void setPattern(int pattern) {
            this.pattern = pattern;
        }

        public String getTicker() {
            return ticker;
        }

        public void setTicker(String ticker) {
            this.ticker = ticker;
        }

        public String getTitile() {
            return titile;
        }

        public void setTitile(String titile) {
            this.titile = titile;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public Long getAddMilliSec() {
            return addMilliSec;
        }

        public void setAddMilliSec(Long addMilliSec) {
            this.addMilliSec = addMilliSec;
        }

        public long getCreatedAt() {
            return createdAt;
        }

        public void setCreatedAt(long createdAt) {
            this.createdAt = createdAt;
        }

        public long getUpdatedAt() {
            return updatedAt;
        }

        public void setUpdatedAt(long updatedAt) {
            this.updatedAt = updatedAt;
        }
    }

    /**
     * Each of the five slots below is a separate LocalPushDetailData instance, so filling one
     * never affects another.
     */
    public class LocalPushDetail {

        /**
         * Created along with this LocalPushDetail. Because LocalPushDetailData is an inner class
         * of LocalPush, the new record is bound to the same enclosing LocalPush.
         */
        private LocalPushDetailData recoverSpray = new LocalPushDetailData();

        private LocalPushDetailData growUpBeanSprout = new LocalPushDetailData();

        private LocalPushDetailData dryUpField = new LocalPushDetailData();

        private LocalPushDetailData firstChallengeForReterning = new LocalPushDetailData();

        private LocalPushDetailData secondChallengeForReterning = new LocalPushDetailData();

        /**
         * Returns the stored record itself, so values written through its setters remain visible
         * through this getter.
         */
        public LocalPushDetailData getRecoverSpray() {
            return recoverSpray;
        }

        public void setRecoverSpray(LocalPushDetail recoverSpray) {

        }

        public LocalPushDetailData getGrowUpBeanSprout() {
            return growUpBeanSprout;
        }

        public void setGrowUpBeanSprout(LocalPushDetail growUpBeanSprout) {

        }

        public LocalPushDetailData getDryUpField() {
            return dryUpField;
        }

        public void setDryUpField(LocalPushDetail dryUpField) {

        }
        public LocalPushDetailData getFirstChallengeForReterning() {
            return firstChallengeForReterning;
        }

        public void setFirstChallengeForReterning(LocalPushDetail firstChallengeForReterning) {

        }

        public LocalPushDetailData getSecondChallengeForReterning() {
            return secondChallengeForReterning;
        }

        public void setSecondChallengeForReterning(LocalPushDetail secondChallengeForReterning) {

        }
    }
}
