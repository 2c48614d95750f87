package app.callbacks;

import android.view.View;
import android.widget.Button;

import com.ixlatra.malayalambengalitranslator.MatchGameActivity;
import com.ixlatra.malayalambengalitranslator.R;
import com.ixlatra.malayalambengalitranslator.model.Word;

import java.util.Collections;

import androidx.appcompat.app.AlertDialog;

/**
 * Restarts the match game with fresh counters, a reshuffled set of up to 6 word pairs, and a reset
 * board.
 */
public final class MatchGameRestartListener implements View.OnClickListener
{
  public final MatchGameActivity activity;
  public final AlertDialog dialog;

  public MatchGameRestartListener(MatchGameActivity activity, AlertDialog dialog)
  {
    this.activity = activity;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View view)
  {
    dialog.dismiss();

    // All counters are reset before new pairs are counted, because pairCount is incremented again
    // below.
    activity.correctCount = 0;
    activity.pairCount = 0;
    activity.wrongCount = 0;
    activity.moveCount = 0;

    //let's start all over again
    Collections.shuffle(activity.words);

    activity.matchWords.clear();

    for(int i = 0; i < activity.cardAvailable.length; i++)
    {
      activity.cardAvailable[i] = true;
    }

    //reset the buttons
    for(Button button : activity.buttons)
    {
      button.setEnabled(true);
    }

    int pairs = 0;
    for(Word word : activity.words)
    {
      // Words with no definition cannot form a pair and are skipped.
      if(word.translateText == null || "".contentEquals(word.translateText)) {continue;}

      activity.matchWords.add(word);
      activity.pairCount++;
      //add the pair to the map
      activity.pairs.put(word.inputText, word.translateText);

      pairs++;
      if(pairs == 6) {break;}  //there are 12 buttons - therefore max 6 word pairs
    }

    //fill the remaining slots with empty words
    while (activity.matchWords.size() < 6) //there are 12 buttons - therefore max 6 word pairs
    {
      activity.matchWords.add(new Word());
    }

    activity.cardTexts.clear();

    //load each card with a word
    for (Word word : activity.matchWords)
    {
      // Null term or definition becomes "", which marks that card as blank below.
      if(word.inputText != null)
      {
        activity.cardTexts.add(word.inputText);
      }
      else
      {
        activity.cardTexts.add("");
      }

      if(word.translateText != null)
      {
        activity.cardTexts.add(word.translateText);
      }
      else
      {
        activity.cardTexts.add("");
      }
    }

    Collections.shuffle(activity.cardTexts);

    //and assign the words to the buttons
    for(int k = 0; k < activity.cardTexts.size(); k++)
    {
      // Blank cards are drawn invisible and disabled, so they can never be selected.
      if(!"".contentEquals(activity.cardTexts.get(k)))
      {
        activity.buttons[k].setText(activity.cardTexts.get(k));
        activity.buttons[k].setBackgroundResource(R.drawable.lesson_corner);
      }
      else
      {
        activity.buttons[k].setBackgroundResource(R.drawable.match_grid_invisible);
        activity.buttons[k].setText("");
        activity.buttons[k].setEnabled(false);
      }
    }

    //set current answer ids so we can compare
    activity.firstSelection = -1;
    activity.secondSelection = -1;

    // Starts the update loop 10 ms after the board is set up.
    activity.handler.postDelayed(activity.updateRunnable, 10L);
  }
}
