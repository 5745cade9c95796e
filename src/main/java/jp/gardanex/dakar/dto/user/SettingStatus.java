/*
 * Wraps one detail object of settings: on/off switches, review-related flags, version and id
 * strings, and creation and update times. Unlike the Tutorial and UserStatus wrappers, it has no
 * constructor that stamps the times, so createdAt and updatedAt stay 0 until a caller sets them.
 * The detail is built eagerly when the wrapper is created.
 */
package jp.gardanex.dakar.dto.user;

public class SettingStatus {
    /**
     * Package-private, so code in the same package can reach it without the accessors. The setter
     * may replace it with null.
     */
    SettingStatusDetail settingStatus= new SettingStatusDetail();
    public SettingStatusDetail getSettingStatus(){
        return settingStatus;
    }
    public void setSettingStatus(SettingStatusDetail settingStatus){
        this.settingStatus = settingStatus;
    }
    /**
     * This is a non-static inner class, so creating one from outside needs an outer instance, as
     * in settings.new SettingStatusDetail().
     */
    public class SettingStatusDetail{
        /**
         * All booleans default to false, so a fresh detail reports every setting as off until it
         * is set.
         */
        private boolean sound;
        private boolean spray;
        private boolean sprout;
        private boolean humidity;
        private boolean announce;
        private boolean review;
        /**
         * Review state is spread over several independent booleans, and nothing here keeps them
         * consistent with each other, so callers must set related flags together.
         */
        private boolean harvestedCurrentVersionStarSprout;
        private boolean rejectedReviewCurrentGrade;
        private boolean reviewedCurrentVersion;
        private boolean reviewedOnetime;
        private boolean reviewedNotForever;
        private boolean stopDeviceAnimation;
        /**
         * Both strings start null, so callers must check them before use.
         */
        private String version;
        private String uuId;
        /**
         * Both timestamps start at 0, and nothing in this class fills them automatically.
         */
        private long createdAt;
        private long updatedAt;

        public boolean isSound(){
            return sound;
        }
        public void setSound(boolean sound){
            this.sound = sound;
        }
        public boolean isSpray(){
            return spray;
        }
        public void setSpray(boolean spray){
            this.spray=spray;
        }
        public boolean isSprout(){
            return sprout;
        }
        public void setSprout(boolean sprout){
            this.sprout =sprout;
        }
        public boolean isHumidity(){
            return humidity;
        }
        public void setHumidity(boolean humidity){
            this.humidity =humidity;
        }
        public boolean isAnnounce(){
            return announce;
        }
        public void setAnnounce(boolean announce){
            this.announce =announce;
        }
        public boolean isReview(){
            return review;
        }
        public void setReview(boolean review){
            this.review =review;
        }

        public boolean isHarvestedCurrentVersionStarSprout() {
            return harvestedCurrentVersionStarSprout;
        }

        public void setHarvestedCurrentVersionStarSprout(boolean harvestedCurrentVersionStarSprout) {
            this.harvestedCurrentVersionStarSprout = harvestedCurrentVersionStarSprout;
        }

        public boolean isRejectedReviewCurrentGrade() {
            return rejectedReviewCurrentGrade;
        }

        public void setRejectedReviewCurrentGrade(boolean rejectedReviewCurrentGrade) {
            this.rejectedReviewCurrentGrade = rejectedReviewCurrentGrade;
        }

        public boolean isReviewedCurrentVersion() {
            return reviewedCurrentVersion;
        }

        public void setReviewedCurrentVersion(boolean reviewedCurrentVersion) {
            this.reviewedCurrentVersion = reviewedCurrentVersion;
        }

        public boolean isReviewedOnetime() {
            return reviewedOnetime;
        }

        public void setReviewedOnetime(boolean reviewedOnetime) {
            this.reviewedOnetime = reviewedOnetime;
        }

        public boolean isReviewedNotForever() {
            return reviewedNotForever;
        }

        public void setReviewedNotForever(boolean reviewedNotForever) {
            this.reviewedNotForever = reviewedNotForever;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getUuId() {
            return uuId;
        }

        public void setUuId(String uuId) {
            this.uuId = uuId;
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

        /**
         * Its field is declared among the other flags but its accessors sit last. It behaves like
         * the other booleans and defaults to false.
         */
        public boolean isStopDeviceAnimation() {
            return stopDeviceAnimation;
        }

        public void setStopDeviceAnimation(boolean stopDeviceAnimation) {
            this.stopDeviceAnimation = stopDeviceAnimation;
        }
    }
}
