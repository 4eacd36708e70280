package com.lormenia.ui.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lormenia.R;

/**
 * Popup that shares one media item on an SNS. The chosen SNS app gets the post as an ACTION_SEND
 * intent and does the posting itself. Audio is shared as text only; video and images also carry
 * the media itself.
 */
public class PopupShareActivity extends Activity implements AdapterView.OnItemClickListener {

	private static final int				TYPE_AUDIO = 1;
	private static final int				TYPE_VIDEO = 2;
	private static final int				TYPE_IMAGE = 3;

	/** List rows in order: label, icon (0 for none) and the package of the SNS app. */
	private static final int[]				SNS_NAMES = {
		R.string.share_popup_facebook, R.string.share_popup_twitter, R.string.share_popup_kakaotalk
	};
	private static final int[]				SNS_ICONS = {
		R.drawable.facebook_rogo, R.drawable.twitter_rogo, 0
	};
	private static final String[]			SNS_PACKAGES = {
		"com.facebook.katana", "com.twitter.android", "com.kakao.talk"
	};

	private String							mUri;
	private String							mTitle;
	private String							mArtist;
	private int								mType;
	private String							mData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			mUri = bundle.getString("uri");
			mTitle = bundle.getString("title");
			// Only audio callers put the artist, and only image callers put the file path.
			mArtist = bundle.getString("artist");
			mType = bundle.getInt("type");
			mData = bundle.getString("data");
		}
		setContentView(R.layout.popup_share_activity);

		((TextView) findViewById(R.id.title)).setText(R.string.share_popup_title);

		ListView listView = (ListView) findViewById(R.id.share);
		listView.setAdapter(new ShareAdapter());
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage(SNS_PACKAGES[position]);
		intent.putExtra(Intent.EXTRA_TEXT, makeMessage());
		switch(mType) {
		case TYPE_VIDEO:
			intent.setType("video/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(mUri));
			break;
		case TYPE_IMAGE:
			intent.setType(getImageMimeType());
			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(mUri));
			break;
		default:
			intent.setType("text/plain");
			break;
		}
		try {
			startActivity(intent);
			finish();
		} catch (ActivityNotFoundException e) {
			// The SNS app is not installed. The popup stays open for another choice.
			Toast.makeText(this, R.string.share_app_not_installed, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Audio names the title and the artist, video and images the title only.
	 */
	private String makeMessage() {
		if(mType == TYPE_AUDIO) {
			return getString(R.string.share_message1, mTitle, mArtist);
		}
		return getString(R.string.share_message2, mTitle);
	}

	/**
	 * The type follows the extension of the image file, "image/*" when it is unknown.
	 */
	private String getImageMimeType() {
		String mimeType = null;
		if(mData != null) {
			String extension = mData.substring(mData.lastIndexOf('.') + 1).toLowerCase();
			mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		}
		return mimeType != null ? mimeType : "image/*";
	}

	class ShareAdapter extends BaseAdapter {

		public int getCount() {
			return SNS_NAMES.length;
		}

		public Object getItem(int position) {
			return SNS_PACKAGES[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				convertView = LayoutInflater.from(PopupShareActivity.this).inflate(R.layout.popup_share_list_item, parent, false);
			}
			((ImageView) convertView.findViewById(R.id.thumb)).setImageResource(SNS_ICONS[position]);
			((TextView) convertView.findViewById(R.id.item_title)).setText(SNS_NAMES[position]);
			return convertView;
		}
	}
}
