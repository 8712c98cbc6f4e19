/*
 * Row view for an installed app the user can sign in to. bind shows the app's label, icon and
 * memo, then uses the days since the last sign-in to choose the row's mode. If that is zero or
 * less, the row reads 已安裝, hides the points and opens the app on tap; otherwise it reads 签到, shows
 * the points and signs in on tap through SignClickListener.
 */
package com.torraro.offers;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torraro.AppInfo;
import com.torraro.NetUtils;

import java.sql.Date;

final class SignItemView extends RelativeLayout {
	final PointsWallPage wall;
	private ImageView iconView;
	private TextView titleView;
	private TextView detailView;
	private TextView statusView;
	private TextView pointsView;
	private LinearLayout signLayout;
	private RelativeLayout leftLayout;
	AppInfo sign;
	int position;

	public SignItemView(PointsWallPage wall, Context context) {
		super(context);
		this.wall = wall;

		inflate(context, wall.resolveId("rent_wall_offerssign_item", "layout"), this);
		this.iconView = (ImageView) findViewById(wall.resolveId("icon", "id"));
		this.leftLayout = (RelativeLayout) this.findViewWithTag("leftLayout");
		this.signLayout = (LinearLayout) this.findViewWithTag("signLayout");
		this.titleView = (TextView) this.findViewWithTag("txtTitle");
		this.detailView = (TextView) this.findViewWithTag("txtDetail");
		this.statusView = (TextView) this.findViewWithTag("txtSignOrOpen");
		this.pointsView = (TextView) this.findViewWithTag("txtSignPoints");

	}

	public final void bind(int position, AppInfo sign) {
		this.position = position;
		this.sign = sign;

		titleView.setText(sign.appLabel);
		iconView.setImageDrawable(sign.icon);
		detailView.setText(sign.memo);

		int nDays = NetUtils.daysBetween(new Date(System.currentTimeMillis()), sign.modifiedDate);
		if (nDays <= 0) {
			statusView.setText("已安裝");
			// Both halves of the row get the same listener, so a tap anywhere on it acts alike.
			leftLayout.setOnClickListener(openListener);
			signLayout.setOnClickListener(openListener);
			pointsView.setVisibility(View.GONE);
		} else if (nDays > 0) {
			statusView.setText("签到");
			signLayout.setOnClickListener(signListener);
			leftLayout.setOnClickListener(signListener);
			pointsView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * These listeners are created once per view and reused across binds. Field initializers run
	 * before the constructor body, so the listeners exist before bind is first called.
	 */
	OnClickListener signListener = new SignClickListener(this);
	OnClickListener openListener = new OpenClickListener(this);
}
