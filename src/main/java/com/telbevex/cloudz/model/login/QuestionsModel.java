package com.telbevex.cloudz.model.login;

/**
 * Gson model of one security question; field names match the JSON keys.
 */
public class QuestionsModel {

    private int question_id;

    private String text;

    public int getQuestion_id() {
        return question_id;
    }

    /**
     * The question id under its other name, boxed.
     */
    public Integer getId() {
        return question_id;
    }

    public String getText() {
        return text;
    }
}
