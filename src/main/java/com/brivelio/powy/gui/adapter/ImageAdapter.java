/*
 * Shows an array of drawable resource ids in a RecyclerView, one image per item. An optional size
 * makes each holder resize its image and the image's parent when the holder is created. The
 * one-argument constructor passes -1, which keeps the sizes from the layout.
 */
package com.brivelio.powy.gui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brivelio.powy.R;

public final class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private final int[] images;

	/**
	 * -1 means no resizing; any other value is applied as a pixel size to the layout params.
	 */
	final float size;

	public ImageAdapter(int[] images) {
		this(images, -1);
	}

	public ImageAdapter(int[] images, float size) {
		this.images = images;
		this.size = size;
	}

	@Override
	public final int getItemCount() {
		return this.images.length;
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(
				R.layout.holder_image, parent, false));
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ImageViewHolder imageHolder = (ImageViewHolder) holder;
		// Item count equals the array length, so position always indexes a valid resource id.
		imageHolder.image.setImageDrawable(imageHolder.image.getContext().getResources().getDrawable(this.images[position]));
	}

	public final class ImageViewHolder extends RecyclerView.ViewHolder {

		ImageView image;

		public ImageViewHolder(View view) {
			super(view);

			this.image = (ImageView) view.findViewById(R.id.iv_image);

			if (size != -1) {
				View parent = (View) this.image.getParent();
				ViewGroup.LayoutParams parentParams = parent.getLayoutParams();
				ViewGroup.LayoutParams imageParams = this.image.getLayoutParams();
				// fix keeps the layout's height difference between image and parent. For example,
				// an image of 100 inside a parent of 120 gives fix -20; with size 80 the parent
				// becomes 80x80 and the image 60x60.
				int fix = imageParams.height - parentParams.height;
				imageParams.height = (int) size + fix;
				imageParams.width = (int) size + fix;
				parentParams.height = (int) size;
				parentParams.width = (int) size;
			}
		}
	}

}
