package com.ixlatra.malayalambengalitranslator;

import android.content.Context;
import android.widget.TextView;

import app.db.HistoryItem;

import java.util.ArrayList;

/**
 * The favourites list: the history rows of type 2, shown, spoken, removed and restored as
 * HistoryAdapter does it.
 */
public final class FavoriteAdapter extends HistoryAdapter {

    public FavoriteAdapter(Context context, ArrayList<HistoryItem> items, TextView counterView) {
        super(context, items, counterView);
    }

    @Override
    public int countItems() {
        return historyDb.countHistoryOfType2("", "created_date", "DESC");
    }
}
