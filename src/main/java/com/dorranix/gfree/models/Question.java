/*
 * Holds one profile question with its answer options keyed by answer text. The string fields use
 * snake_case names, which Moshi matches as JSON keys because no @Json names are given.
 * control_type selects the MultiSelectView selection kind, and required is a string flag.
 */
package com.dorranix.gfree.models;

import com.dorranix.gfree.widget.MultiSelectView;

import java.util.ArrayList;
import java.util.Map;

public class Question {

    private Map<String, Boolean> answers;
    private String control_type;
    private String question;
    private String question_id;
    private String required;

    /**
     * Copies only the map's keys into a new list and drops the Boolean values. Order follows the
     * map's iteration order.
     */
    public ArrayList<String> getAnswers() {
        ArrayList<String> answers = new ArrayList<>();
        answers.addAll(this.answers.keySet());
        return answers;
    }

    /**
     * Any value other than "radios" or "checkboxes", for example "select", gives HIDDEN.
     */
    public MultiSelectView.SelectionType getControlType() {
        if (this.control_type.equals("radios")) {
            return MultiSelectView.SelectionType.RADIO;
        } else if (this.control_type.equals("checkboxes")) {
            return MultiSelectView.SelectionType.CHECKBOX;
        } else {
            return MultiSelectView.SelectionType.HIDDEN;
        }
    }

    public String getQuestion() {
        return this.question;
    }

    public String getQuestionId() {
        return this.question_id;
    }

    /**
     * Any value other than exactly "0", such as "1", counts as required.
     */
    public boolean isRequired() {
        return !this.required.equals("0");
    }

    public void setAnswers(Map<String, Boolean> answers) {
        this.answers = answers;
    }
}
