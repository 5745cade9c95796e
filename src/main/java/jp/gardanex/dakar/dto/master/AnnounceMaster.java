/*
 * Carries announcement entries as a list of detail records. Each record holds per-platform version
 * bounds, grade bounds, display limit and interval, a date window, title and text, and an optional
 * button. The outer object only wraps the list. Every field is plain data: this class does no
 * validation, parsing or comparison, so range checks belong to the code that reads these values.
 */
package jp.gardanex.dakar.dto.master;

import java.util.List;

public class AnnounceMaster {
    /**
     * Package-private, so any class in this package can reach the list directly without the
     * accessors.
     */
    List<AnnounceMasterDetail> announceMaster;

    /**
     * Returns the stored list itself rather than a copy, so changes made through it show up here;
     * returns null if nothing was set.
     */
    public List<AnnounceMasterDetail> getAnnounceMaster() {
        return announceMaster;
    }
    public void setAnnounceMaster(List<AnnounceMasterDetail> announceMaster) {
        this.announceMaster = announceMaster;
    }
    /**
     * A non-static inner class, so each instance keeps a reference to an enclosing AnnounceMaster
     * and outside code has to create it as outer.new AnnounceMasterDetail().
     */
    public class AnnounceMasterDetail {

        private int  announceId;

        /**
         * Version bounds are stored as strings, one From/To pair per platform; nothing here
         * compares them, and an unset bound stays null.
         */
        private String iosVersionCodeFrom;

        private String iosVersionCodeTo;

        private String androidVersionCodeFrom;

        private String androidVersionCodeTo;

        /**
         * Grade bounds are also strings and stay null when unset, with no ordering enforced
         * between From and To.
         */
        private String gradeFrom;

        private String gradeTo;

        /**
         * Primitive numeric fields default to 0 when never set, so a reader cannot tell an
         * explicit 0 from a missing value.
         */
        private int displayLimit;

        /**
         * displayInterval is a long while displayLimit is an int; this class enforces no unit or
         * range on either.
         */
        private long displayInterval;

        /**
         * The date window is kept as raw strings, with no format checked here.
         */
        private String dateFrom;

        private String dateTo;

        private String title;

        private String text;

        /**
         * The button text and URL are set independently, so either may be null while the other is
         * present.
         */
        private String optionalBtnText;

        private String optionalBtnUrl;

        /**
         * delFlg has no access modifier, so besides its getter and setter any class in this
         * package can read or write it directly.
         */
        int delFlg;

        public int getAnnounceId() {
            return announceId;
        }

        public void setAnnounceId(int announceId) {
            this.announceId = announceId;
        }

        public String getIosVersionCodeFrom() {
            return iosVersionCodeFrom;
        }

        public void setIosVersionCodeFrom(String iosVersionCodeFrom) {
            this.iosVersionCodeFrom = iosVersionCodeFrom;
        }

        public String getIosVersionCodeTo() {
            return iosVersionCodeTo;
        }

        public void setIosVersionCodeTo(String iosVersionCodeTo) {
            this.iosVersionCodeTo = iosVersionCodeTo;
        }

        public String getAndroidVersionCodeFrom() {
            return androidVersionCodeFrom;
        }

        public void setAndroidVersionCodeFrom(String androidVersionCodeFrom) {
            this.androidVersionCodeFrom = androidVersionCodeFrom;
        }

        public String getAndroidVersionCodeTo() {
            return androidVersionCodeTo;
        }

        public void setAndroidVersionCodeTo(String androidVersionCodeTo) {
            this.androidVersionCodeTo = androidVersionCodeTo;
        }

        public String getGradeFrom() {
            return gradeFrom;
        }

        public void setGradeFrom(String gradeFrom) {
            this.gradeFrom = gradeFrom;
        }

        public String getGradeTo() {
            return gradeTo;
        }

        public void setGradeTo(String gradeTo) {
            this.gradeTo = gradeTo;
        }

        public int getDisplayLimit() {
            return displayLimit;
        }

        public void setDisplayLimit(int displayLimit) {
            this.displayLimit = displayLimit;
        }

        public long getDisplayInterval() {
            return displayInterval;
        }

        public void setDisplayInterval(long displayInterval) {
            this.displayInterval = displayInterval;
        }

        public String getDateFrom() {
            return dateFrom;
        }

        public void setDateFrom(String dateFrom) {
            this.dateFrom = dateFrom;
        }

        public String getDateTo() {
            return dateTo;
        }

        public void setDateTo(String dateTo) {
            this.dateTo = dateTo;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getOptionalBtnText() {
            return optionalBtnText;
        }

        public void setOptionalBtnText(String optionalBtnText) {
            this.optionalBtnText = optionalBtnText;
        }

        public String getOptionalBtnUrl() {
            return optionalBtnUrl;
        }

        public void setOptionalBtnUrl(String optionalBtnUrl) {
            this.optionalBtnUrl = optionalBtnUrl;
        }

        public int getDelFlg() {
            return delFlg;
        }

        public void setDelFlg(int delFlg) {
            this.delFlg = delFlg;
        }
    }
}
