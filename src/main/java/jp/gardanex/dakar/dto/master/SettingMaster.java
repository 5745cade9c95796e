package jp.gardanex.dakar.dto.master;

/**
 * Holds app-wide settings in a single SettingMasterDetail. It has one int version number per
 * master data set, plus per-platform force-update flags and version strings, store and review
 * URLs, a share text and two consumer key strings. The constructor builds the detail immediately,
 * so getSettingMaster() returns a usable object until setSettingMaster replaces it. No value is
 * checked, compared or converted here, and every getter returns exactly what was stored.
 */
public class SettingMaster {

    /**
     * Package-private, so any class in this package can replace it directly without going through
     * the setter.
     */
    SettingMasterDetail settingMaster;

    /**
     * Builds the detail eagerly; because SettingMasterDetail is a non-static inner class, the new
     * instance is bound to this SettingMaster.
     */
    public SettingMaster() {
        this.settingMaster = new SettingMasterDetail();
    }

    public SettingMasterDetail getSettingMaster(){
        return settingMaster;
    }
    /**
     * Accepts any value including null; after a null is stored, getSettingMaster() returns null.
     */
    public void setSettingMaster(SettingMasterDetail settingMaster){
        this.settingMaster = settingMaster;
    }

    /**
     * Non-static inner class, so outside code creates it as outer.new SettingMasterDetail(), tied
     * to an existing SettingMaster.
     */
    public class SettingMasterDetail {

        /**
         * Version fields are plain ints that default to 0 when never set. announceMasterVersion
         * and specifiedDateBeanSproutMasterVersion, declared further down, belong to the same
         * group.
         */
        private int gameMasterVersion;

        private int humidityMasterVersion;

        private int beanSproutMasterVersion;

        private int laboratoryGradeMasterVersion;

        private int localPushDetailMasterVersion;

        private int pictorialBookMasterVersion;

        private int tutorialMasterVersion;

        /**
         * Force-update versions are strings, one per platform; nothing here parses or orders them,
         * and they stay null until set.
         */
        private String iosForceUpdateAppVersion;

        private String androidForceUpdateAppVersion;

        /**
         * Store URLs are stored exactly as given, with no format check.
         */
        private String iosStoreUrl;

        private String androidStoreUrl;

        /**
         * Force-update switches are ints rather than booleans, so any int value is accepted; 0 is
         * the default when unset.
         */
        private int iosForceUpdate;

        private int androidForceUpdate;

        /**
         * Review URLs, like the store URLs, are kept unchecked and may be null.
         */
        private String iosAppReviewUrl;

        private String androidAppReviewUrl;

        private String officialTwitterUrl;

        /**
         * Null until set, like every String field in this class.
         */
        private String shareDefaultText;

        /**
         * Both consumer key strings are held as plain fields and returned unchanged by their
         * getters.
         */
        private String twitterConsumerKey;

        private String twitterConsumerSecretKey;

        /**
         * Declared after the string fields but handled like the version ints above, defaulting to
         * 0.
         */
        private int announceMasterVersion;

        private int specifiedDateBeanSproutMasterVersion;

        public int getGameMasterVersion() {
            return gameMasterVersion;
        }

        public void setGameMasterVersion(int gameMasterVersion) {
            this.gameMasterVersion = gameMasterVersion;
        }

        public int getHumidityMasterVersion() {
            return humidityMasterVersion;
        }

        public void setHumidityMasterVersion(int humidityMasterVersion) {
            this.humidityMasterVersion = humidityMasterVersion;
        }

        public int getBeanSproutMasterVersion() {
            return beanSproutMasterVersion;
        }

        public void setBeanSproutMasterVersion(int beanSproutMasterVersion) {
            this.beanSproutMasterVersion = beanSproutMasterVersion;
        }

        public int getLaboratoryGradeMasterVersion() {
            return laboratoryGradeMasterVersion;
        }

        public void setLaboratoryGradeMasterVersion(int laboratoryGradeMasterVersion) {
            this.laboratoryGradeMasterVersion = laboratoryGradeMasterVersion;
        }

        public int getLocalPushDetailMasterVersion() {
            return localPushDetailMasterVersion;
        }

        public void setLocalPushDetailMasterVersion(int localPushDetailMasterVersion) {
            this.localPushDetailMasterVersion = localPushDetailMasterVersion;
        }

        public int getPictorialBookMasterVersion() {
            return pictorialBookMasterVersion;
        }

        public void setPictorialBookMasterVersion(int pictorialBookMasterVersion) {
            this.pictorialBookMasterVersion = pictorialBookMasterVersion;
        }

        public int getTutorialMasterVersion() {
            return tutorialMasterVersion;
        }

        public void setTutorialMasterVersion(int tutorialMasterVersion) {
            this.tutorialMasterVersion = tutorialMasterVersion;
        }


        public String getIosForceUpdateAppVersion() {
            return iosForceUpdateAppVersion;
        }

        public void setIosForceUpdateAppVersion(String iosForceUpdateAppVersion) {
            this.iosForceUpdateAppVersion = iosForceUpdateAppVersion;
        }

        public String getAndroidForceUpdateAppVersion() {
            return androidForceUpdateAppVersion;
        }

        public void setAndroidForceUpdateAppVersion(String androidForceUpdateAppVersion) {
            this.androidForceUpdateAppVersion = androidForceUpdateAppVersion;
        }

        public String getIosStoreUrl() {
            return iosStoreUrl;
        }

        public void setIosStoreUrl(String iosStoreUrl) {
            this.iosStoreUrl = iosStoreUrl;
        }

        public String getAndroidStoreUrl() {
            return androidStoreUrl;
        }

        public void setAndroidStoreUrl(String androidStoreUrl) {
            this.androidStoreUrl = androidStoreUrl;
        }

        /**
         * Returns the raw int flag; callers decide what each value means.
         */
        public int getIosForceUpdate() {
            return iosForceUpdate;
        }

        public void setIosForceUpdate(int iosForceUpdate) {
            this.iosForceUpdate = iosForceUpdate;
        }

        public int getAndroidForceUpdate() {
            return androidForceUpdate;
        }

        public void setAndroidForceUpdate(int androidForceUpdate) {
            this.androidForceUpdate = androidForceUpdate;
        }

        public String getIosAppReviewUrl() {
            return iosAppReviewUrl;
        }

        public void setIosAppReviewUrl(String iosAppReviewUrl) {
            this.iosAppReviewUrl = iosAppReviewUrl;
        }

        public String getAndroidAppReviewUrl() {
            return androidAppReviewUrl;
        }

        public void setAndroidAppReviewUrl(String androidAppReviewUrl) {
            this.androidAppReviewUrl = androidAppReviewUrl;
        }

        public String getOfficialTwitterUrl() {
            return officialTwitterUrl;
        }

        public void setOfficialTwitterUrl(String officialTwitterUrl) {
            this.officialTwitterUrl = officialTwitterUrl;
        }

        public String getShareDefaultText() {
            return shareDefaultText;
        }

        public void setShareDefaultText(String shareDefaultText) {
            this.shareDefaultText = shareDefaultText;
        }

        public String getTwitterConsumerKey() {
            return twitterConsumerKey;
        }

        public void setTwitterConsumerKey(String twitterConsumerKey) {
            this.twitterConsumerKey = twitterConsumerKey;
        }

        public String getTwitterConsumerSecretKey() {
            return twitterConsumerSecretKey;
        }

        public void setTwitterConsumerSecretKey(String twitterConsumerSecretKey) {
            this.twitterConsumerSecretKey = twitterConsumerSecretKey;
        }

        public int getAnnounceMasterVersion() {
            return announceMasterVersion;
        }

        public void setAnnounceMasterVersion(int announceMasterVersion) {
            this.announceMasterVersion = announceMasterVersion;
        }

        public int getSpecifiedDateBeanSproutMasterVersion() {
            return specifiedDateBeanSproutMasterVersion;
        }

        public void setSpecifiedDateBeanSproutMasterVersion(int specifiedDateBeanSproutMasterVersion) {
            this.specifiedDateBeanSproutMasterVersion = specifiedDateBeanSproutMasterVersion;
        }
    }
}
