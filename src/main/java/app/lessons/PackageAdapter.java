/*
 * Shows a list of PackageInfo entries in a RecyclerView. Each row has a cover image that Glide
 * loads from the package's image URL into a KenBurnsView, plus the package name, a formatted word
 * count and the rating. onCreateViewHolder gives each holder the parent's Context, and
 * onBindViewHolder uses it for Glide and for string resources.
 */
package app.lessons;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.db.PackageInfo;
import com.bumptech.glide.Glide;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.ixlatra.malayalambengalitranslator.R;

import java.util.ArrayList;
import java.util.List;

public final class PackageAdapter extends RecyclerView.Adapter {

	public List<PackageInfo> packages;

	/**
	 * The list is kept by reference, so getItemCount and binding see any later changes to it.
	 */
	public PackageAdapter(ArrayList packages) {
		this.packages = packages;
	}

	@Override
	public int getItemCount() {
		return packages.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		PackageViewHolder viewHolder = (PackageViewHolder) holder;
		PackageInfo packageInfo = packages.get(position);
		Glide.with(viewHolder.context).load(packageInfo.imageUrl).into(viewHolder.coverImage);
		viewHolder.nameText.setText(packageInfo.packageName);
		// The word count is formatted with the same string resource the lesson list uses for its
		// word counts.
		viewHolder.wordCountText.setText(String.format(viewHolder.context.getString(R.string.learning_title_definition), packageInfo.packageWordCount));
		// The rating is shown however String.valueOf prints it, with no resource formatting.
		viewHolder.ratingText.setText(String.valueOf(packageInfo.packageRate));
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
		View view = layoutInflater.inflate(R.layout.item_container_package, parent, false);
		return new PackageViewHolder(parent.getContext(), view);
	}

	public static final class PackageViewHolder extends RecyclerView.ViewHolder {
		public Context context;
		public KenBurnsView coverImage;
		public TextView nameText, wordCountText, ratingText;

		public PackageViewHolder(Context context, View view) {
			super(view);
			this.coverImage = (KenBurnsView) view.findViewById(R.id.kbvPackage);
			this.nameText = (TextView) view.findViewById(R.id.txtPackageName);
			this.wordCountText = (TextView) view.findViewById(R.id.txtWordCount);
			this.ratingText = (TextView) view.findViewById(R.id.txtStarRating);
			this.context = context;
		}
	}
}
