/*
 * Lets the user switch each item of a passed list on or off and returns the chosen ids to the
 * caller. The intent carries a title, the items and an optional list of selected ids. onCreate
 * takes the selection from saved state, then from the intent, and otherwise defaults to every
 * item. One switch per item keeps selectedIds in step, and leaving by back or by the close icon
 * sets RESULT_OK with the list under SELECTED_ITEMS.
 */
package com.dorranix.gfree.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.dorranix.gfree.R;
import com.dorranix.gfree.models.Identifiable;

import java.util.ArrayList;

public class MultiSelectActivity extends AppCompatActivity {
    /**
     * Holds the checked ids as strings, in the order they were added; onCreate sets it before any
     * switch is built.
     */
    private ArrayList<String> selectedIds;

    /**
     * Inflates one switch per item, checked when its id is in selectedIds, and stores the id in
     * the tag so the listener can find it.
     */
    private void addItemSwitch(LinearLayout container, Identifiable item) {
        SwitchCompat itemToggle = (SwitchCompat) LayoutInflater.from(this).inflate(R.layout.filter_item_switch, container, false);
        itemToggle.setShowText(false);
        itemToggle.setText(item.toString());
        itemToggle.setChecked(selectedIds == null || selectedIds.contains(item.getId()));
        itemToggle.setTag(item.getId());
        itemToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String newId = buttonView.getTag().toString();
                // The contains check keeps an id from being added twice; unchecking removes its
                // one entry.
                if(isChecked && !selectedIds.contains(newId)){
                    selectedIds.add(newId);
                }else if (!isChecked) {
                    selectedIds.remove(newId);
                }
            }
        });
        container.addView(itemToggle);
    }

    /**
     * A null selectedItemIds makes the screen start with every item selected.
     */
    public static Intent createIntent(Context context, String title, ArrayList<? extends Identifiable> itemList, ArrayList<String> selectedItemIds) {
        Intent intent = new Intent(context, MultiSelectActivity.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("ITEMS", itemList);
        intent.putExtra("SELECTED_ITEMS", selectedItemIds);
        return intent;
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("SELECTED_ITEMS", selectedIds);
        // Reports RESULT_OK on every exit through back, even when nothing changed.
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("SELECTED_ITEMS", selectedIds);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multi_select_activity);

        String title = getIntent().getStringExtra("TITLE");
        ArrayList<Identifiable> categoryList = (ArrayList<Identifiable>) getIntent().getSerializableExtra("ITEMS");
        selectedIds = (ArrayList<String>) getIntent().getSerializableExtra("SELECTED_ITEMS");
        // A recreated screen keeps the switches as the user left them.
        if(savedInstanceState != null){
            selectedIds = (ArrayList<String>) savedInstanceState.getSerializable("SELECTED_ITEMS");
        }
        // Example: items with ids "a", "b" and "c", with no saved or passed selection, give ["a",
        // "b", "c"], so every switch starts on.
        if(selectedIds == null){
            selectedIds = new ArrayList<>();
            for(Identifiable item : categoryList){
                selectedIds.add(item.getId());
            }
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        LinearLayout itemContainer = findViewById(R.id.linear_layout_items);

        for(Identifiable item : categoryList){
            addItemSwitch(itemContainer, item);
        }
    }
}
