/*
 * Read-only holder, filled by Gson from the lesson info response, of a lesson's best result plus
 * earned and obtainable XP for five skills.
 */
package com.application.xeropan.models;

/** A lesson's skill XP: earned (best result) and obtainable per skill. */
public class LessonInfoDTO {
    private int bestResult;
    /**
     * Each pair is earned XP then maximum XP, so their ratio gives progress, e.g. 30 of 120 is
     * 25%.
     */
    private int vocabularyXP, vocabularyMaxXP;
    private int speakingXP, speakingMaxXP;
    private int listeningXP, listeningMaxXP;
    private int writingXP, writingMaxXP;
    private int readingXP, readingMaxXP;

    public int getBestResult() { return bestResult; }
    public int getVocabularyXP() { return vocabularyXP; }
    public int getVocabularyMaxXP() { return vocabularyMaxXP; }
    public int getSpeakingXP() { return speakingXP; }
    public int getSpeakingMaxXP() { return speakingMaxXP; }
    public int getListeningXP() { return listeningXP; }
    public int getListeningMaxXP() { return listeningMaxXP; }
    public int getWritingXP() { return writingXP; }
    public int getWritingMaxXP() { return writingMaxXP; }
    public int getReadingXP() { return readingXP; }
    public int getReadingMaxXP() { return readingMaxXP; }
}
