/*
 * Shows the outcome of each test question as a card in a RecyclerView, with a plain loading row
 * wherever the list holds null. The row count comes from a(). c and f use 0 for a question row and
 * 1 for a loading row. e fills a result holder from its TestItem: the prompt text depends on the
 * item's question type, and the card's colours and icon depend on its answered flag. The adapter
 * shares the caller's list rather than copying it, so both sides see the same entries.
 */
package app.lessons;
import android.view.ViewGroup;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlatra.malayalambengalitranslator.R;
import com.ixlatra.malayalambengalitranslator.model.TestItem;
import com.ixlatra.malayalambengalitranslator.model.Word;

import java.util.ArrayList;

/**
 * Stores the given list object itself, so the caller's later edits to it are what the next count
 * or bind reads.
 */
public final class TestResultAdapter
extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used at bind time to look up every string, colour and drawable, so it must resolve this
     * app's resources.
     */
    public Context context;
    /**
     * A null entry marks a loading row; a null list means zero rows.
     */
    public ArrayList<TestItem> items;

    public TestResultAdapter(Context context, ArrayList<TestItem> arrayList) {
        this.context = context;
        this.items = arrayList;
    }

    /**
     * Returns 0 for a null list, so an adapter built before data arrives shows nothing instead of
     * throwing.
     */
    @Override
    public final int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    // A null entry stands for the loading row (view type 1).
    @Override
    public final int getItemViewType(int position) {
        // Needs items non-null and position below its size, or get throws.
        return this.items.get(position) == null ? 1 : 0;
    }

    /**
     * Binds one row. Only question types 1 (choice) and 2 (writing) are filled in; any other type
     * leaves the holder showing what it last displayed.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ResultViewHolder) {
            ResultViewHolder resultViewHolder = (ResultViewHolder) viewHolder;
            TestItem testItem = this.items.get(position);
            // The TestItem field called position holds the question type here, not a row index.
            int questionType = testItem.position;
            // Stays empty when there is no user answer or its meaning is null, so the row then
            // shows the prefix followed by empty quotes.
            String answerText = "";
            if (questionType == 1) {
                // The format gives prefix, space, then the quoted text. With a 9-character prefix
                // and the text cat, the result is 16 characters, and the span from 9 to 16 styles
                // the space and the quoted word.
                String question = String.format("%s \"%s\"", this.context.getString(R.string.test_result_choice_type_question), testItem.question.inputText);
                SpannableStringBuilder questionBuilder = new SpannableStringBuilder(question);
                // Style 3 is bold italic, flags 33 is SPAN_EXCLUSIVE_INCLUSIVE.
                if (this.context.getString(R.string.test_result_choice_type_question).length() < question.length()) {
                    // The span starts at the prefix length, so only the quoted part is styled. The
                    // formatted string is always at least three characters longer than the prefix,
                    // so this check passes for every item.
                    questionBuilder.setSpan(new StyleSpan(3), this.context.getString(R.string.test_result_choice_type_question).length(),
                            question.length(), 33);
                }
                resultViewHolder.ourQuestionText.setText(questionBuilder);
                Object[] answerArgs = new Object[2];
                answerArgs[0] = this.context.getString(R.string.test_result_your_answer);
                Word userAnswer = testItem.answer;
                if (userAnswer != null) {
                    String meaning = userAnswer.translateText;
                    if (meaning != null) {
                        answerText = meaning;
                    }
                }
                answerArgs[1] = answerText;
                // The arguments array is spread into format's varargs, so this call formats the
                // same way as the other two.
                String answer = String.format("%s \"%s\"", answerArgs);
                SpannableStringBuilder answerBuilder = new SpannableStringBuilder(answer);
                if (this.context.getString(R.string.test_result_your_answer).length() < answer.length()) {
                    answerBuilder.setSpan(new StyleSpan(3), this.context.getString(R.string.test_result_your_answer).length(),
                            answer.length(), 33);
                }
                resultViewHolder.yourAnswerText.setText(answerBuilder);
                // The correct answer comes from the question's meaning, while the user's answer
                // comes from userAnswer.meaning.
                String correctAnswer = String.format("%s \"%s\"", this.context.getString(R.string.test_result_correct_answer), testItem.question.translateText);
                SpannableStringBuilder correctAnswerBuilder = new SpannableStringBuilder(correctAnswer);
                if (this.context.getString(R.string.test_result_correct_answer).length() < correctAnswer.length()) {
                    correctAnswerBuilder.setSpan(new StyleSpan(3), this.context.getString(R.string.test_result_correct_answer).length(),
                            correctAnswer.length(), 33);
                }
                resultViewHolder.correctAnswerText.setText(correctAnswerBuilder);
                // Both branches set the card colour, all three text colours and the icon. Holders
                // are reused for other rows, so any of these left unset would keep the previous
                // item's look.
                if (testItem.answered) {
                    resultViewHolder.cardView.setCardBackgroundColor(this.context.getResources().getColor(R.color.white));
                    resultViewHolder.ourQuestionText.setTextColor(this.context.getResources().getColor(R.color.colorPrimary));
                    resultViewHolder.yourAnswerText.setTextColor(this.context.getResources().getColor(R.color.colorPrimary));
                    resultViewHolder.correctAnswerText.setTextColor(this.context.getResources().getColor(R.color.colorPrimary));
                    resultViewHolder.resultIcon.setImageResource(R.drawable.right);
                } else {
                    // A false answered flag gives a blue card, white text and the wrong icon.
                    resultViewHolder.cardView.setCardBackgroundColor(this.context.getResources().getColor(R.color.blue));
                    resultViewHolder.ourQuestionText.setTextColor(this.context.getResources().getColor(R.color.white));
                    resultViewHolder.yourAnswerText.setTextColor(this.context.getResources().getColor(R.color.white));
                    resultViewHolder.correctAnswerText.setTextColor(this.context.getResources().getColor(R.color.white));
                    resultViewHolder.resultIcon.setImageResource(R.drawable.wrong);
                }
            } else if (questionType == 2) {
                // The writing branch matches the choice branch except for the prompt string, so a
                // change to the shared styling must be made in both.
                String question = String.format("%s \"%s\"", this.context.getString(R.string.test_result_writing_type_question),
                        testItem.question.inputText);
                SpannableStringBuilder questionBuilder = new SpannableStringBuilder(question);
                if (this.context.getString(R.string.test_result_writing_type_question).length() < question.length()) {
                    questionBuilder.setSpan(new StyleSpan(3), this.context.getString(R.string.test_result_writing_type_question).length(),
                            question.length(), 33);
                }
                resultViewHolder.ourQuestionText.setText(questionBuilder);
                Object[] answerArgs = new Object[2];
                answerArgs[0] = this.context.getString(R.string.test_result_your_answer);
                Word userAnswer = testItem.answer;
                if (userAnswer != null) {
                    String meaning = userAnswer.translateText;
                    if (meaning != null) {
                        answerText = meaning;
                    }
                }
                answerArgs[1] = answerText;
                String answer = String.format("%s \"%s\"", answerArgs);
                SpannableStringBuilder answerBuilder = new SpannableStringBuilder(answer);
                if (this.context.getString(R.string.test_result_your_answer).length() < answer.length()) {
                    answerBuilder.setSpan(new StyleSpan(3), this.context.getString(R.string.test_result_your_answer).length(),
                            answer.length(), 33);
                }
                resultViewHolder.yourAnswerText.setText(answerBuilder);
                String correctAnswer = String.format("%s \"%s\"", this.context.getString(R.string.test_result_correct_answer), testItem.question.translateText);
                SpannableStringBuilder correctAnswerBuilder = new SpannableStringBuilder(correctAnswer);
                if (this.context.getString(R.string.test_result_correct_answer).length() < correctAnswer.length()) {
                    correctAnswerBuilder.setSpan(new StyleSpan(3), this.context.getString(R.string.test_result_correct_answer).length(),
                            correctAnswer.length(), 33);
                }
                resultViewHolder.correctAnswerText.setText(correctAnswerBuilder);
                if (testItem.answered) {
                    resultViewHolder.cardView.setCardBackgroundColor(this.context.getResources().getColor(R.color.white));
                    resultViewHolder.ourQuestionText.setTextColor(this.context.getResources().getColor(R.color.colorPrimary));
                    resultViewHolder.yourAnswerText.setTextColor(this.context.getResources().getColor(R.color.colorPrimary));
                    resultViewHolder.correctAnswerText.setTextColor(this.context.getResources().getColor(R.color.colorPrimary));
                    resultViewHolder.resultIcon.setImageResource(R.drawable.right);
                } else {
                    resultViewHolder.cardView.setCardBackgroundColor(this.context.getResources().getColor(R.color.blue));
                    resultViewHolder.ourQuestionText.setTextColor(this.context.getResources().getColor(R.color.white));
                    resultViewHolder.yourAnswerText.setTextColor(this.context.getResources().getColor(R.color.white));
                    resultViewHolder.correctAnswerText.setTextColor(this.context.getResources().getColor(R.color.white));
                    resultViewHolder.resultIcon.setImageResource(R.drawable.wrong);
                }
            }
        } else {
            boolean isLoading = viewHolder instanceof LoadingViewHolder;
        }
    }

    /**
     * viewType 0, the value getItemViewType returns for a non-null item, gets the result layout; every other
     * value gets the loading layout.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            // Inflating with attachToRoot false uses the parent only for layout parameters; the
            // RecyclerView attaches the view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_test_result_item, parent, false);
            return new ResultViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
        return new LoadingViewHolder(view);
    }

    /**
     * Holds only its view; onBindViewHolder gives loading rows no data.
     */
    public final class LoadingViewHolder
    extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View view) {
            super(view);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        }
    }

    /**
     * Looks up the card, the three texts and the icon once, when the holder is created, so each
     * bind reuses these references.
     */
    public static final class ResultViewHolder
    extends RecyclerView.ViewHolder {
        public CardView cardView;
        public TextView ourQuestionText;
        public TextView yourAnswerText;
        public TextView correctAnswerText;
        public ImageView resultIcon;

        public ResultViewHolder(View view) {
            super(view);
            ConstraintLayout constraintLayout = (ConstraintLayout) view.findViewById(R.id.cl_result_item);
            // These casts throw ClassCastException if the layout's views under these ids are of
            // other types.
            this.cardView = (CardView) view.findViewById(R.id.cv_result_item);
            this.ourQuestionText = (TextView) view.findViewById(R.id.tv_our_question);
            this.yourAnswerText = (TextView) view.findViewById(R.id.tv_your_answer);
            this.correctAnswerText = (TextView) view.findViewById(R.id.tv_correct_answer);
            this.resultIcon = (ImageView) view.findViewById(R.id.iv_right_wrong);
        }
    }
}
