/*
 * Holds the views of one star tile. It looks them up once by id from the given root so adapters
 * can bind repeatedly without calling findViewById again. Fields are set only in the constructor
 * and are read through getters.
 */
package com.brirovio.android.beauty.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirovio.android.beauty.R;

/**
 * 名模贴条目View Holder
 */
public final class StarItemHolder {
	private View view;
	private ImageView image; // 图片
	private TextView name; // 名称

	private ImageView playing; // 直播
	private TextView userCount; // 直播人数
	private ImageView focus; // 是否已关注
	private TextView fansCount; // 粉丝人数

	private ImageView newStar;
	private ImageView weekStart;
	private ImageView wonderStar;

	/**
	 * 构建一个实例
	 * @param view View
	 */
	public StarItemHolder(View view) {
		// Every lookup searches only inside the given view, so the same ids resolve separately for
		// each tile; an id missing from that view leaves its field null.
		this.view = view;
		this.image = (ImageView) view.findViewById(R.id.id_image);
		this.name = (TextView) view.findViewById(R.id.id_star_name);
		this.playing = (ImageView) view.findViewById(R.id.id_playing);
		this.userCount = (TextView) view.findViewById(R.id.id_user_count);
		this.focus = (ImageView) view.findViewById(R.id.is_focus);
		this.fansCount = (TextView) view.findViewById(R.id.fans_count);
		this.weekStart = (ImageView) view.findViewById(R.id.id_week_start);
		this.newStar = (ImageView) view.findViewById(R.id.id_new_star);
		this.wonderStar = (ImageView) view.findViewById(R.id.id_wonder_star);
	}

	public View getView() {
		return view;
	}

	public ImageView getImage() {
		return image;
	}

	public TextView getName() {
		return name;
	}

	public ImageView getPlaying() {
		return playing;
	}

	public TextView getUserCount() {
		return userCount;
	}

	public ImageView getFocus() {
		return focus;
	}

	public TextView getFansCount() {
		return fansCount;
	}

	public ImageView getWeekStart() {
		return weekStart;
	}

	public ImageView getNewStar() {
		return newStar;
	}

	public ImageView getWonderStar() {
		return wonderStar;
	}

}
