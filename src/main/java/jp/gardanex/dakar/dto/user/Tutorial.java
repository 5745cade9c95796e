/*
 * Tracks which tutorials have been completed as boolean flags, plus a nested grade flag, inside a
 * data object that the wrapper creates eagerly. The constructor stamps the data's updatedAt with
 * the current clock in milliseconds. No flag setter refreshes that time, so callers that change a
 * flag must call setUpdatedAt themselves. Both nested classes are inner to Tutorial, so each data
 * object belongs to the Tutorial instance that created it.
 */
package jp.gardanex.dakar.dto.user;

import java.util.Date;

public class Tutorial {
    /**
     * Field initializers run before this body, so tutorialStatus already exists when its time is
     * set.
     */
    public Tutorial(){
        Date date = new Date();
        tutorialStatus.setUpdatedAt(date.getTime());
    }
    private TutorialData tutorialStatus=new TutorialData();

    /**
     * The accessor names say "tutorial" while the field is named tutorialStatus.
     */
    public TutorialData getTutorial(){
        return tutorialStatus;
    }
    public void setTutorial(TutorialData tutorial){
        this.tutorialStatus = tutorial;
    }


    public class TutorialData{
        /**
         * Every flag starts false.
         */
        private boolean firstTutorial;
        private boolean secondTutorial;
        private boolean humidityTutorial;
        private boolean feverTutorial;
        private boolean rankTutorial;
        private boolean gradeTutorial;
        private long updatedAt;
        /**
         * TutorialGradeData is an inner class of Tutorial, not of TutorialData, so this
         * initializer creates it through the enclosing Tutorial instance. As a result grade is
         * non-null unless setGrade passes null.
         */
        private TutorialGradeData grade=new TutorialGradeData();

        public boolean isFirstTutorial() {
            return firstTutorial;
        }
        public void setFirstTutorial(boolean firstTutorial){
            this.firstTutorial=firstTutorial;
        }
        public boolean isSecondTutorial() {
            return secondTutorial;
        }
        public void setSecondTutorial(boolean secondTutorial){
            this.secondTutorial=secondTutorial;
        }
        public boolean isHumidityTutorial() {
            return humidityTutorial;
        }

        public void setHumidityTutorial(boolean humidityTutorial) {
            this.humidityTutorial = humidityTutorial;
        }
        public boolean isFeverTutorial() {
            return feverTutorial;
        }
        public void setFeverTutorial(boolean feverTutorial) {
            this.feverTutorial = feverTutorial;
        }
        public boolean isRankTutorial(){
            return rankTutorial;
        }
        public void setRankTutorial(boolean rankTutorial){
            this.rankTutorial = rankTutorial;
        }
        public boolean isGradeTutorial(){
            return gradeTutorial;
        }
        public void setGradeTutorial(boolean gradeTutorial){
            this.gradeTutorial = gradeTutorial;
        }
        public long getUpdatedAt() {
            return updatedAt;
        }
        public void setUpdatedAt(long updatedAt) {
            this.updatedAt = updatedAt;
        }

        public TutorialGradeData getGrade() {
            return grade;
        }

        public void setGrade(TutorialGradeData grade) {
            this.grade = grade;
        }

    }

    public class TutorialGradeData{
        private boolean afterGradeUp;

        public boolean isAfterGradeUp() {
            return afterGradeUp;
        }

        public void setAfterGradeUp(boolean afterGradeUp) {
            this.afterGradeUp = afterGradeUp;
        }
    }

}
