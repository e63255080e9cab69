package com.sellalia.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sellalia.R;

import java.util.List;
import java.util.function.IntConsumer;

/**
 * A page of settings, each a group of choices under its label; a choice is stored as it is made.
 */
public abstract class ChoicePageActivity extends PlainPageActivity {

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_choice);
    }

    /** Adds a group of names under label, names[checked] checked; onChoose gets the index chosen. */
    protected RadioGroup addChoices(String label, List<String> names, int checked, IntConsumer onChoose) {
        LinearLayout choices = findViewById(R.id.ll_choices);
        TextView labelView = (TextView) getLayoutInflater().inflate(R.layout.ql_item_setting_title, choices, false);
        labelView.setText(label);
        choices.addView(labelView);
        RadioGroup group = new RadioGroup(this);
        for (int i = 0; i < names.size(); i++) {
            RadioButton button = new RadioButton(this);
            button.setId(View.generateViewId());
            button.setText(names.get(i));
            group.addView(button);
            if (i == checked) {
                group.check(button.getId());
            }
        }
        group.setOnCheckedChangeListener((g, id) -> onChoose.accept(g.indexOfChild(g.findViewById(id))));
        choices.addView(group);
        return group;
    }
}
