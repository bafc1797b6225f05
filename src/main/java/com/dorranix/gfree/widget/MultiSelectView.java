/*
 * Builds a question with either radio buttons or checkboxes, one per option string, and reads the
 * choices back. The constructor fixes the selection type and inflates the matching layout.
 * setQuestion and setOptions fill the view in, and getAnswers or getSelectedIndex read its state.
 * Each button keeps its option's full string as its tag but shows only the label part, and its id
 * is its position.
 */
package com.dorranix.gfree.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorranix.gfree.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiSelectView extends FrameLayout {

    /**
     * HIDDEN takes the checkbox path in every method, since only RADIO is tested.
     */
    public enum SelectionType {RADIO, CHECKBOX, HIDDEN}

    private RadioGroup radioGroup;

    private LinearLayout checkboxLayout;

    private Context context;

    private SelectionType selectionType;

    public MultiSelectView(Context context, SelectionType selectionType) {

        super(context);
        initView(context, selectionType);
    }

    /**
     * Drops the part before the first pipe: "a|b" gives "b", "a|b|c" gives "b|c", and text with no
     * pipe stays whole. split drops trailing empty parts, so "a|" yields one part and is returned
     * unchanged.
     */
    private String extractLabel(String option) {

        String[] parts = option.split("\\|");

        if (parts.length == 2) {
            return parts[1];
        }
        return parts.length > 2 ? TextUtils.join("|", Arrays.copyOfRange(parts, 1, parts.length)) : option;
    }

    private void initView(Context context, SelectionType selectionType) {

        this.selectionType = selectionType;

        if (selectionType == SelectionType.RADIO) {
            LayoutInflater.from(context).inflate(R.layout.question_multiselect_radio_view, this);
            radioGroup = findViewById(R.id.radio_group_selection);
        } else {
            LayoutInflater.from(context).inflate(R.layout.question_multiselect_checkboxes_view, this);
            checkboxLayout = findViewById(R.id.layout_checkboxes);

        }
        this.context = context;
    }

    public void setQuestion(String questionText, boolean mandatory) {

        TextView question = findViewById(R.id.text_view_question);

        question.setText(questionText + (mandatory ? "*" : ""));
        // Only the radio layout's question is made visible here; in the checkbox layout its
        // visibility stays as inflated.
        if (selectionType == SelectionType.RADIO) {
            question.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keys are the full option strings from the tags, so two identical options share one entry and
     * the later button's state wins.
     */
    public Map<String, Boolean> getAnswers() {

        Map<String, Boolean> choices = new HashMap<String, Boolean>();

        if (selectionType == SelectionType.RADIO) {

            for (int i = 0; i < radioGroup.getChildCount(); i++) {

                RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
                choices.put(radioButton.getTag().toString(), radioButton.isChecked());
            }
        } else {
            for (int i = 0; i < checkboxLayout.getChildCount(); i++) {

                CheckBox checkBox = (CheckBox) checkboxLayout.getChildAt(i);
                choices.put(checkBox.getTag().toString(), checkBox.isChecked());
            }
        }

        return choices;
    }

    /**
     * The ids equal option positions, as set in setOptions. For radio buttons the list always
     * holds one value, -1 when nothing is checked. For checkboxes it holds each ticked position in
     * order.
     */
    public ArrayList<Integer> getSelectedIndex() {

        ArrayList<Integer> selectedIndex = new ArrayList<Integer>();
        if (selectionType == SelectionType.RADIO) {

            selectedIndex.add(radioGroup.getCheckedRadioButtonId());
        } else {
            for (int i = 0; i < checkboxLayout.getChildCount(); i++) {

                CheckBox checkBox = (CheckBox) checkboxLayout.getChildAt(i);
                if (checkBox.isChecked()) {
                    selectedIndex.add(checkBox.getId());
                }
            }
        }
        return selectedIndex;
    }

    /**
     * Needs the context and container set by initView, so it can run only after construction.
     */
    public void setOptions(List<String> options) {

        for (int i = 0; i < options.size(); i++) {

            if (selectionType == SelectionType.RADIO) {
                RadioButton radioButton = new RadioButton(context);
                radioButton.setTag(options.get(i));
                radioButton.setTextAppearance(context, R.style.AppTheme_Form_Group_Inputs_TextView_Readonly);
                // Position i becomes the id, which getSelectedIndex later returns.
                radioButton.setId(i);
                radioButton.setText(extractLabel(options.get(i)));
                radioGroup.addView(radioButton);
            } else {
                CheckBox checkBox = new CheckBox(context);
                checkBox.setTag(options.get(i));
                checkBox.setTextAppearance(context, R.style.AppTheme_Form_Group_Inputs_TextView_Readonly);
                checkBox.setId(i);
                checkBox.setText(extractLabel(options.get(i)));
                checkboxLayout.addView(checkBox);
            }
        }
    }
}
