/*
 * Backs a grid of albums. Each row shows a thumbnail made from "1.jpg" in the album's directory,
 * the album's name and a delete button. The name comes from the last segment of the album's source
 * URL, with its extension removed, and it serves both as the label and as the album's directory
 * name. Tapping the cover stores the album and its directory's entry count in CommonStateParams,
 * starts MyAlbumViewer and finishes the host activity. Delete asks for confirmation, then passes
 * album_list.xml and the source URL to RemoveAlbum, deletes the directory, hides the row and calls
 * the IUpdateAdapter listener so its owner can refresh the grid.
 */
package com.privivia.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privivia.activity.MyAlbumViewer;
import com.privivia.activity.R;
import com.privivia.model.Album;
import com.privivia.utils.FileSystemUtility;
import com.selrivan.config.CommonStateParams;
import com.selrivan.parser.RemoveAlbum;

import java.io.File;
import java.util.ArrayList;

public class AlbumAdapter extends BaseAdapter {

	/**
	 * Called only after a confirmed delete, and only when album_list.xml exists.
	 */
	public interface IUpdateAdapter {
		public void updateGridView();
	}

	private Context mContext;
	/**
	 * Held by reference, as passed to the constructor, and positions from the grid index straight
	 * into it.
	 */
	private ArrayList<Album> mAlbumList;
	private Activity mActivity;
	private IUpdateAdapter mIUpdateAdapterListener;

	public AlbumAdapter(Context c, ArrayList<Album> albumList,
			Activity activity, IUpdateAdapter listener) {
		mContext = c;
		mAlbumList = albumList;
		mActivity = activity;
		mIUpdateAdapterListener = listener;
	}

	public int getCount() {
		return mAlbumList != null ? mAlbumList.size() : 0;
	}

	public Object getItem(int position) {
		return mAlbumList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		TextView albumName;
		ImageView albumCover;
		Button btnDelete;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			// The Context given to the constructor must be an Activity, or this cast throws
			// ClassCastException.
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			convertView = inflater.inflate(R.layout.my_album_item, parent,
					false);

			mViewHolder = new ViewHolder();
			mViewHolder.albumName =
					(TextView) convertView.findViewById(R.id.tv_album_name);
			mViewHolder.albumCover =
					(ImageView) convertView.findViewById(R.id.iv_my_album);
			mViewHolder.btnDelete =
					(Button) convertView.findViewById(R.id.btn_delete);

			// The holder is stored as the tag so that recycled rows reuse their looked-up views
			// instead of calling findViewById again.
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		// Example: a source URL ending in "/shots/summer.zip" gives "summer.zip" and then
		// "summer". The result is null when that segment has no dot after its first character.
		final String filename =
				FileSystemUtility.getFileNameWithoutExtension(FileSystemUtility
						.getEndingFileOrFolderName(mAlbumList.get(position)
								.getSourceUrl()));
		Log.d("AlbumAdapter", "fileName:" + filename);

		// For "summer" this decodes <parent album folder>/summer/1.jpg and scales it to 150 by
		// 200.
		Bitmap thumbNail =
				FileSystemUtility.getThumbnailOfOriginal(FileSystemUtility
						.getAlbumDirectoryPath(filename, mContext)
						+ File.separator + "1" + ".jpg");

		mViewHolder.albumCover.setImageBitmap(thumbNail);
		mViewHolder.albumCover.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.d("AlbuAdapter", "filename:" + filename);
				// The album and its directory's entry count go into shared state before
				// MyAlbumViewer starts. This activity then finishes.
				CommonStateParams.currentSelectedAlbum = mAlbumList.get(position);
				CommonStateParams.totalPageCount =
						FileSystemUtility.getFileCountOfFolder(filename,
								mContext);
				Log.d("AlbuAdapter", "count:"
						+ CommonStateParams.totalPageCount);

				mActivity.startActivity(new Intent(mActivity,
						MyAlbumViewer.class));
				mActivity.finish();
			}
		});

		mViewHolder.albumName.setText(filename);
		// A final copy is needed so that the anonymous listener can refer to this row's holder.
		final ViewHolder holder = mViewHolder;
		mViewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(position, holder, filename);
			}
		});

		return convertView;
	}

	private void showDialog(final int position, final ViewHolder mViewHolder,
			final String filename) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle("Confirm");
		builder.setMessage("Do you want to delete?");

		builder.setPositiveButton("YES",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The dialog is closed before any file work starts.
						dialog.dismiss();
						File dialogFile =
								new File(
										FileSystemUtility
												.getParentAlbumFolderPath(mContext),
										"album_list.xml");

						// When the list file is missing, nothing is deleted and the grid is not
						// refreshed.
						if (dialogFile.exists()) {
							RemoveAlbum.removeNode(dialogFile, mAlbumList
									.get(position).getSourceUrl());

							FileSystemUtility.deleteDir(new File(
									FileSystemUtility.getAlbumDirectoryPath(
											filename, mContext)));

							// Hiding the views clears the row at once, while the grid itself
							// changes only through the listener.
							mViewHolder.albumName.setVisibility(View.GONE);
							mViewHolder.albumCover.setVisibility(View.GONE);
							mViewHolder.btnDelete.setVisibility(View.GONE);
							mIUpdateAdapterListener.updateGridView();
						}
					}
				});

		builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
