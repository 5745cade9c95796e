/*
 * Wraps a detail holding two strings, bitmap data and text, both null until set. The wrapper
 * creates the detail eagerly.
 */
package jp.gardanex.dakar.dto.user;

public class TwitterStatus {
    /**
     * Package-private field, so code in the same package can reach it without the accessors.
     */
    TwitterStatusDetail twitterStatus = new TwitterStatusDetail();
    public TwitterStatusDetail getTwitterStatus(){
        return twitterStatus;
    }
    public void setTwitterStatus(TwitterStatusDetail twitterStatus){
        this.twitterStatus = twitterStatus;
    }
    public class TwitterStatusDetail{
        private String bitmapData;
        private String text;
        public String getBitmapData(){
            return bitmapData;
        }
        public  void setBitmapData(String bitmapData){
            this.bitmapData = bitmapData;
        }
        public String getText(){
            return text;
        }
        public void setText(String text){
            this.text = text;
        }
    }
}
