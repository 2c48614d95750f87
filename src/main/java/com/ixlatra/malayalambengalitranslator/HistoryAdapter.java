/*
 * Feeds a RecyclerView from a list of HistoryItem rows, where a null entry stands for a loading
 * row and every other entry becomes a history card. Binding a card sets its font, stored text
 * size, texts and optional picture, and wires four actions: reopening MainActivity with the item,
 * deleting it from both the list and the history table, handing it to the listener for a lesson,
 * and speaking its input text. removeItem and addItem keep the list and the table in step, and the
 * counter view is refreshed from the database after each delete.
 */
package com.ixlatra.malayalambengalitranslator;
import android.util.TypedValue;
import com.bumptech.glide.Glide;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.db.HistoryItem;
import app.db.TranslatorDatabase;
import app.swipe.HistoryItemListener;
import speech.SpeechHelper;
import translator.util.AppUtils;
import translator.util.SpeechManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * This class manages history view
 */
public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Source of assets, preferences, strings and the files directory, and the context MainActivity
     * is started from.
     */
    public Context context;
    /**
     * Backing list shared with the caller; null entries are loading placeholders, and a null list
     * counts as empty.
     */
    public ArrayList<HistoryItem> items;
    public TranslatorDatabase historyDb;
    /**
     * Shows the stored item count and is rewritten after every delete.
     */
    public TextView counterView;
    /**
     * Set from outside. On a move-to-folder click it is cast to HistoryItemListener, so whatever
     * is assigned has to implement that interface or the cast throws.
     */
    public TTMABaseActivity listener;

    /**
     * Class constructor
     *
     * @param context     Activity
     * @param items       A list of history item
     * @param counterView A view showing non deleted items counter
     */
    public HistoryAdapter(Context context, ArrayList<HistoryItem> items, TextView counterView) {
        this.context = context;
        this.items = items;
        historyDb = new TranslatorDatabase(context);
        this.counterView = counterView;
    }

    /**
     * Counting history items
     *
     * @return return size of history items
     */
    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Accessing history item
     *
     * @param position Position of history item
     * @return returns view type
     */
    @Override
    public int getItemViewType(int position) {
        // Null entries give type 1 and real items type 0; onCreateViewHolder inflates the history
        // layout only for 0, so any other value gets the loading layout.
        return items.get(position) == null ? 1 : 0;
    }

    /**
     * @param holder   view holder of a history item
     * @param position Position of history item
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position) {
        if (holder instanceof HistoryViewHolder) {
            final HistoryViewHolder viewHolder = (HistoryViewHolder) holder;
            final HistoryItem item = items.get(position);
            // The typeface is built from the asset named by the language_font string on every bind
            // and is applied to both text views.
            Typeface fontFace = Typeface.createFromAsset(context.getAssets(),
                    context.getResources().getString(R.string.language_font));

            viewHolder.inputText.setTypeface(fontFace);
            viewHolder.translateText.setTypeface(fontFace);
            // The text size chosen in Settings.
            int textSize = context.getSharedPreferences("preference_translator_key", Context.MODE_PRIVATE).getInt("preference_textsize_key", 18);
            // Defaults to 18 when no size was stored. Both texts use sp units, so they also follow
            // the system font scale.
            viewHolder.inputText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            viewHolder.translateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

            String inputText = item.inputText;
            String translateText = item.translateText;

            viewHolder.inputText.setText(inputText);
            viewHolder.translateText.setText(translateText);

            // Tapping the card reopens MainActivity with this item's languages and texts as
            // extras. NEW_TASK lets the start work from a non-Activity context, and CLEAR_TOP
            // closes the activities above an existing MainActivity instead of stacking a new one.
            viewHolder.historyItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent main = new Intent(context, MainActivity.class);
                    main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    main.putExtra("FROM_LANGUAGE", item.fromLanguage);
                    main.putExtra("TO_LANGUAGE", item.toLanguage);
                    main.putExtra("INPUT_TEXT", item.inputText);
                    main.putExtra("TRANSLATE_TEXT", item.translateText);
                    context.startActivity(main);
                }
            });

            viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.startFadeIn(context, viewHolder.deleteIcon);
                    // The position is read at click time rather than captured at bind time,
                    // because earlier deletions shift rows: a card bound at 5 sits at 4 after the
                    // card at 2 is removed.
                    removeItem(viewHolder.getBindingAdapterPosition());
                }
            });

            viewHolder.moveToFolderIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.startFadeIn(context, viewHolder.moveToFolderIcon);
                    // Without a listener, the click only plays the fade animation.
                    if (listener != null)
                        ((HistoryItemListener) listener).onAddToLesson(item);
                }
            });

            viewHolder.speakIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.startFadeIn(context, viewHolder.speakIcon);
                    if (item == null)
                        return;

                    // fromLanguage serves as the language code for the Locale whose voice data is
                    // checked. The first language goes to the first engine and every other
                    // language to the second. Each branch refuses to speak with a toast when data
                    // is missing, the language is unsupported, or the device is silent.
                    Locale speakableLocale = new Locale(item.fromLanguage);

                    // Check if audio exist or not for that language
                    if (item.fromLanguage.contentEquals(context.getString(R.string.first_language_id))) {
                        if (SpeechManager.getFirstTts().isLanguageAvailable(speakableLocale) == TextToSpeech.LANG_MISSING_DATA
                                || SpeechManager.getFirstTts().isLanguageAvailable(speakableLocale) == TextToSpeech.LANG_NOT_SUPPORTED) {
                            Toast.makeText(context, context.getResources().getString(R.string.language_not_supported),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // Rate 1.0 is the engine's normal speaking speed.
                            SpeechManager.getFirstTts().setSpeechRate(1);
                            if (AppUtils.isSilentMode(context)) {
                                Toast.makeText(context, context.getString(R.string.volume_is_off), Toast.LENGTH_SHORT).show();
                            } else {
                                // From Lollipop on, SpeechHelper makes the call; older versions
                                // use the older speak overload, where QUEUE_FLUSH drops whatever
                                // the engine was still saying.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    SpeechHelper
                                            .speakUtterance(
                                                    SpeechManager
                                                            .getFirstTts(),
                                                    item.inputText);
                                } else {
                                    SpeechManager.getFirstTts().speak(item.inputText,
                                            TextToSpeech.QUEUE_FLUSH, null);
                                }
                            }
                        }
                    } else {
                        // Every language other than the first is checked and spoken with the
                        // second engine, with the same rate, silent-mode and version handling as
                        // above.
                        if (SpeechManager.getSecondTts().isLanguageAvailable(speakableLocale) == TextToSpeech.LANG_MISSING_DATA
                                || SpeechManager.getSecondTts().isLanguageAvailable(speakableLocale) == TextToSpeech.LANG_NOT_SUPPORTED) {
                            Toast.makeText(context, context.getResources().getString(R.string.language_not_supported),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            SpeechManager.getSecondTts().setSpeechRate(1);
                            if (AppUtils.isSilentMode(context)) {
                                Toast.makeText(context, context.getString(R.string.volume_is_off), Toast.LENGTH_SHORT).show();
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    SpeechHelper
                                            .speakUtterance(
                                                    SpeechManager
                                                            .getSecondTts(),
                                                    item.inputText);
                                } else {
                                    SpeechManager.getSecondTts().speak(item.inputText,
                                            TextToSpeech.QUEUE_FLUSH, null);
                                }
                            }
                        }
                    }
                }
            });

            // imageUri holds a bare file name inside the app's files directory. Visibility is set
            // on every path because holders are recycled; without the GONE branches, a row without
            // a picture could keep the icon of the row bound before it.
            if (!android.text.TextUtils.isEmpty(item.imageUri)) {
                String imageFileName = context.getFilesDir() + "/" + item.imageUri;
                File image = new File(imageFileName);

                if (image.exists()) {
                    viewHolder.iconView.setVisibility(View.VISIBLE);
                    com.bumptech.glide.Glide.with(context).load(Uri.fromFile(image)).into(viewHolder.iconView);
                } else {
                    viewHolder.iconView.setVisibility(View.GONE);
                }
            } else {
                viewHolder.iconView.setVisibility(View.GONE);
            }
        } else if (holder instanceof LoadingViewHolder) {
            // Do nothing
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // Type 0 inflates a history card, and anything else (a null entry) a loading row.
        // attachToRoot is false because RecyclerView adds the view itself.
        if (viewType == 0) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.history_item, parent, false);
            viewHolder = new HistoryViewHolder(view);
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_loading, parent, false);
            viewHolder = new LoadingViewHolder(view);
        }

        return viewHolder;
    }

    /**
     * Deleting a history item
     *
     * @param position Position of history item
     */

    public void removeItem(int position) {
        // The item is read before removal so that its id can still select the database row to
        // delete.
        HistoryItem item = items.get(position);
        items.remove(position);
        historyDb.getWritableDatabase().delete("history", "id = ?",
                new String[]{Integer.toString(item.id)});
        // The counter is then computed from the database rather than from items, so it reflects
        // stored rows and not only those loaded into the list.
        notifyItemRemoved(position);
        counterView.setText(context.getResources().getString(R.string.counter,
                countItems()));
    }

    /** The stored rows of this list's type: history (type 1) here, favourites in FavoriteAdapter. */
    public int countItems() {
        return historyDb.countHistoryOfType1("", "created_date", "DESC");
    }

    /**
     * Adding a history item
     *
     * @param item     History item to insert
     * @param position Position of history item
     */

    public void addItem(HistoryItem item, int position) {
        // The row is inserted first so that the generated id can go into the list entry;
        // removeItem later deletes by that id.
        SQLiteDatabase db = historyDb.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("input_text", item.inputText);
        values.put("translate_text", item.translateText);
        values.put("from_language", item.fromLanguage);
        values.put("to_language", item.toLanguage);
        values.put("created_date", item.createdDate);
        values.put("history_type", item.historyType);
        values.put("image_uri", item.imageUri);
        // SQLiteDatabase.insert returns the new row id as a long, or -1 if the insert failed; the
        // cast keeps that value for ids within int range.
        int id = (int) db.insert("history", null, values);
        // A copy is added rather than the caller's object, so the argument's id field is left as
        // it was.
        HistoryItem newItem = new HistoryItem();

        newItem.createdDate = item.createdDate;
        newItem.inputText = item.inputText;
        newItem.translateText = item.translateText;
        newItem.fromLanguage = item.fromLanguage;
        newItem.toLanguage = item.toLanguage;
        newItem.historyType = item.historyType;
        newItem.id = id;
        newItem.imageUri = item.imageUri;

        items.add(position, newItem);
        notifyItemInserted(position);
    }

    /**
     * Looks up each child view once per inflated card, so binding only has to set values.
     */
    public static final class HistoryViewHolder extends RecyclerView.ViewHolder {
        public TextView inputText;
        public TextView translateText;
        public LinearLayout historyItemLayout;
        public ImageView deleteIcon;
        public ImageView moveToFolderIcon;
        public ImageView speakIcon;
        public ImageView iconView;

        public HistoryViewHolder(View view) {
            super(view);

            historyItemLayout = view.findViewById(R.id.history_item);
            inputText = view.findViewById(R.id.list_item_input_text);
            translateText = view.findViewById(R.id.list_item_translate_text);
            deleteIcon = view.findViewById(R.id.delete_icon);
            moveToFolderIcon = view.findViewById(R.id.listview_move_to_folder);
            speakIcon = view.findViewById(R.id.listview_speak);
            iconView = view.findViewById(R.id.listview_icon);
        }
    }

    /**
     * Holds a loading row, which onBindViewHolder leaves as inflated.
     */
    public final class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
            ProgressBar progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
