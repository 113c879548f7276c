package app.model;

/**
 * Holds one example sentence pair from ContentDao.getExamsByKeyword. The Korean is decrypted
 * there; the English is kept as stored. setExamId keeps nothing.
 */
public class Exam {
    private String english;
    private String korean;

    public String getEnglish() {
        return english;
    }

    public void setEnglish(String english) {
        this.english = english;
    }

    public String getKorean() {
        return korean;
    }

    public void setKorean(String korean) {
        this.korean = korean;
    }

    public void setExamId(String s) {
    }
}
