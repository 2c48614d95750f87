/*
 * Replacement for the ToggleSwitch widget library (belka), which no registry here serves: a row
 * of labels of which one is checked; tapping another label checks it and tells the listener.
 */
package belka.us.androidtoggleswitch.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class BaseToggleSwitch extends LinearLayout {
    /**
     * The colours are fixed here. The library widget takes its checked and unchecked colours from
     * layout attributes, which this stub never reads.
     */
    public static final int CHECKED_COLOR = Color.parseColor("#1E88E5");
    public static final int UNCHECKED_COLOR = Color.parseColor("#E0E0E0");

    public interface OnToggleSwitchChangeListener {
        void onToggleSwitchChangeListener(int position, boolean isChecked);
    }

    public ArrayList<String> labels = new ArrayList<>();
    public int checkedPosition = 0;
    public OnToggleSwitchChangeListener listener;

    public BaseToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setLabels(ArrayList<String> labels) {
        this.labels = labels;
        removeAllViews();
        for (int i = 0; i < labels.size(); i++) {
            final int position = i;
            TextView label = new TextView(getContext());
            label.setText(labels.get(i));
            label.setGravity(Gravity.CENTER);
            label.setPadding(24, 12, 24, 12);
            label.setOnClickListener(v -> setCheckedTogglePosition(position));
            addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        showChecked();
    }

    public void setCheckedTogglePosition(int position) {
        checkedPosition = position;
        showChecked();
        if (listener != null) listener.onToggleSwitchChangeListener(position, true);
    }

    public void showChecked() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView label = (TextView) getChildAt(i);
            label.setBackgroundColor(i == checkedPosition ? CHECKED_COLOR : UNCHECKED_COLOR);
            label.setTextColor(i == checkedPosition ? Color.WHITE : Color.BLACK);
        }
    }

    public String getCheckedLabel() {
        return labels.get(checkedPosition);
    }

    public void setOnToggleSwitchChangeListener(OnToggleSwitchChangeListener listener) {
        this.listener = listener;
    }
}
