/*
 * Lets the user set up a quiz for one lesson before starting TestActivity. Two switches pick the
 * question types, and every change re-runs updateStartButton. A dialog edits the question count
 * shown in questionCountText, which starts at the lesson's word count. The start button passes the
 * lesson id, both switch states and the parsed count to TestActivity as intent extras.
 */
package com.ixlatra.malayalambengalitranslator;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

public class TestSettingActivity extends TTMABaseActivity {
    public Toolbar toolbar;
    public Button startButton;
    public Switch multiChoiceSwitch;
    public Switch writingSwitch;
    public int lessonId;
    public TextView questionCountText;

    public LinearLayout questionCountLayout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_setting);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        startButton = (Button) findViewById(R.id.btn_start_test);
        multiChoiceSwitch = (Switch) findViewById(R.id.sw_multichoice);
        writingSwitch = (Switch) findViewById(R.id.sw_writing);
        questionCountText = (TextView) findViewById(R.id.txt_nofquestion);
        questionCountLayout = (LinearLayout) findViewById(R.id.ll_textnofquestion);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.activity_test_setting));

        // LESSON_ID is forwarded unchanged to TestActivity; LESSON_WORD_COUNT only seeds the count
        // field and defaults to 0.
        lessonId = getIntent().getIntExtra("LESSON_ID",0);
        int nofquestion = getIntent().getIntExtra("LESSON_WORD_COUNT", 0);
        questionCountText.setText(String.valueOf(nofquestion));
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is built only when TextUtils.isEmpty returns false for the
                // count text; otherwise a toast reports an invalid number and nothing starts.
                if(!android.text.TextUtils.isEmpty(questionCountText.getText().toString())) {
                    Intent testIntent = new Intent(TestSettingActivity.this, TestActivity.class);
                    testIntent.putExtra("LESSON_ID", lessonId);
                    testIntent.putExtra("TEST_QUESTION_MULTI_CHOICE", multiChoiceSwitch.isChecked());
                    testIntent.putExtra("TEST_QUESTION_WRITING", writingSwitch.isChecked());
                    // Text that does not parse, such as "12a", leaves TEST_N_OF_QUESTION unset.
                    // TestActivity then reads its default of 0 and builds an empty word list.
                    try {
                        testIntent.putExtra("TEST_N_OF_QUESTION", Integer.valueOf(questionCountText.getText().toString()));
                    }catch(NumberFormatException e){

                    }

                    // With CLEAR_TOP, if a TestActivity is already in the task, the activities
                    // above it are closed rather than a second quiz being stacked.
                    testIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    testIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivity(testIntent);
                } else{
                    Toast.makeText(TestSettingActivity.this,getString(R.string.test_setting_number_of_question_invalid),Toast.LENGTH_SHORT).show();
                }
            }
        });

        multiChoiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both switches trigger the same check of both states, so the button reflects the
                // pair rather than only the switch that changed.
                TestSettingActivity.updateStartButton(TestSettingActivity.this);
            }
        });
        writingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TestSettingActivity.updateStartButton(TestSettingActivity.this);
            }
        });

        questionCountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(TestSettingActivity.this);
                // The content view is passed only so layout params can be generated; with
                // attachToRoot false, the dialog view stays unattached until setView uses it.
                ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
                LayoutInflater inflater = LayoutInflater.from(TestSettingActivity.this);
                View dialogView = inflater.inflate(R.layout.nofquestion_dialog, viewGroup, false);
                dialogBuilder.setView(dialogView);

                final AlertDialog alertDialog = dialogBuilder.create();
                // Touching outside does not close the dialog, so only OK or Cancel ends it.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                alertDialog.show();

                Button okButton = (Button) dialogView.findViewById(R.id.dialog_btn_ok);
                Button cancelButton = (Button) dialogView.findViewById(R.id.dialog_btn_cancel);
                final EditText questionCountEditText = (EditText) dialogView.findViewById(R.id.dialog_txt_nofquestion);
                // The dialog starts with the current count. OK copies the edited text back without
                // checking it, and validation happens only when Start is pressed.
                questionCountEditText.setText(questionCountText.getText());
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        questionCountText.setText(questionCountEditText.getText());
                        alertDialog.dismiss();
                    }
                });
                // Cancel only dismisses, leaving questionCountText as it was.
                cancelButton.setOnClickListener(new DialogCloseClickListener(alertDialog));
                alertDialog.show();
            }
        });

    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // The start button is only enabled while at least one question type is selected
    public static void updateStartButton(TestSettingActivity activity){
        if(!activity.multiChoiceSwitch.isChecked() && !activity.writingSwitch.isChecked()){
            activity.startButton.setEnabled(false);
        }
        else{
            activity.startButton.setEnabled(true);
        }
    }
}
